package com.fenmebex.docconverter.utils;

import android.content.Context;

public class UrlCredentialStripper {

    public static String stripUrlCredentials(Context context, String url) {

        // The user's colon is the first one after the scheme's "://", if it comes before the "@".
        int userEnd = url.indexOf(":", url.indexOf("://") + 1);
        if(userEnd != -1 && userEnd < url.lastIndexOf("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(url.substring(0,userEnd+1));

            stringBuffer.append(url.substring(url.lastIndexOf("@"),url.length()));

            url = stringBuffer.toString();
        }

        return url;
    }

    /**
     * Same steps and result as stripUrlCredentials.
     */
    public static String stripUrlUserInfo(Context context, String url) {

        // The user's colon is the first one after the scheme's "://", if it comes before the "@".
        int userEnd = url.indexOf(":", url.indexOf("://") + 1);
        if(userEnd != -1 && userEnd < url.lastIndexOf("@")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(url.substring(0,userEnd+1));

            stringBuffer.append(url.substring(url.lastIndexOf("@"),url.length()));

            url = stringBuffer.toString();
        }

        return url;

    }
}
