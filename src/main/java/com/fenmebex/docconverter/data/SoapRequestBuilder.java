/*
 * Builds a SOAP request as a string by appending to one StringBuilder in call order. Every method
 * returns the builder, so calls chain. The usual order is startEnvelope, then nested openTag,
 * addElement and closeTag calls, then endEnvelope, then toString for the result. The tags list
 * works as a stack of open element names, so closeTag can write the matching end tag. Every
 * element is written with the tem prefix that the envelope binds to the given namespace.
 */
package com.fenmebex.docconverter.data;

import java.util.ArrayList;

public class SoapRequestBuilder {
    /**
     * The last entry is the innermost open tag. openTag pushes it and closeTag pops it.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    private StringBuilder builder;

    public SoapRequestBuilder() {
        builder = new StringBuilder("");
    }

    public SoapRequestBuilder openTag(String tag) {
        tags.add(tag);
        builder.append("<tem:").append(tag).append(">");
        return this;
    }

    public SoapRequestBuilder startEnvelope(String tns) {
        // A slash is appended after tns, so the tem namespace is tns plus "/". Callers should pass
        // tns without a trailing slash.
        builder.append("<soapenvm:Envelope xmlns:soapenvm=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"")
                .append(tns).append("/\"><soapenvm:Header/><soapenvm:Body>");
        return this;
    }

    public String toString() {
        return builder.toString();
    }

    public SoapRequestBuilder endEnvelope() {
        builder.append("</soapenvm:Body></soapenvm:Envelope>");
        return this;
    }

    // Closes the most recently opened tag.
    public SoapRequestBuilder closeTag() {
        // With no open tag this reads index -1 and throws IndexOutOfBoundsException.
        builder.append("</tem:").append(tags.get(tags.size() - 1)).append(">");
        tags.remove(tags.size() - 1);
        return this;
    }

    public SoapRequestBuilder addElement(String name, String value) {
        // Only the value is escaped, not the element name. For a null value escapeXml returns
        // null, and StringBuilder appends the text "null". For example, addElement("q", "a<b")
        // writes <tem:q>a&lt;b</tem:q>.
        builder.append("<tem:").append(name).append(">").append(escapeXml(value)).append("</tem:").append(name).append(">");
        return this;
    }

    // Escapes characters that would otherwise be read as XML markup.
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character is handled once, so "a&lt;" becomes "a&amp;lt;" with no escape
            // applied twice.
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
