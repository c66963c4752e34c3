/*
 * Mutable holder of eleven values, each with one plain getter and setter and no other logic. The
 * boxed Integer fields stay null until set, sunucuzamani defaults to 0, and result starts as true.
 */
package com.fenmebex.docconverter.vo;

public class VersionCheckerDvo {

    private String lastVersion;
    private String licansetimeout;
    /**
     * Integer fields, unlike the primitive ones, can report "not set" as null, so callers that
     * unbox them must check first.
     */
    private Integer xmlversion;
    private Integer errorcode;
    /**
     * As a primitive long it never holds null; an unset value reads as 0.
     */
    private long sunucuzamani;
    private Integer sunucuprocessmode;
    private String transactionid;
    private Integer ssl;
    private Integer captcha;
    private String error;
    /**
     * Starts true, so an instance that is never given a result reports success from isResult.
     */
    private boolean result = true;

    public Integer getCaptcha() {
        return captcha;
    }
    public String getError() {
        return error;
    }
    public Integer getErrorcode() {
        return errorcode;
    }

    public String getLastVersion() {
        return lastVersion;
    }
    public String getLicansetimeout() {
        return licansetimeout;
    }
    public Integer getSsl() {
        return ssl;
    }
    public Integer getSunucuprocessmode() {
        return sunucuprocessmode;
    }

    public long getSunucuzamani() {
        return sunucuzamani;
    }
    public String getTransactionid() {
        return transactionid;
    }
    public Integer getXmlversion() {
        return xmlversion;
    }
    /**
     * Named isResult rather than getResult because the field is a primitive boolean, following the
     * JavaBeans convention.
     */
    public boolean isResult() {
        return result;
    }
    public void setCaptcha(Integer captcha) { this.captcha = captcha; }
    public void setError(String error) {
        this.error = error;
    }
    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }
    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }
    public void setLicansetimeout(String licansetimeout) {
        this.licansetimeout = licansetimeout;
    }
    public void setResult(boolean result) {
        this.result = result;
    }
    public void setSsl(Integer ssl) {
        this.ssl = ssl;
    }
    public void setSunucuprocessmode(Integer sunucuprocessmode) {
        this.sunucuprocessmode = sunucuprocessmode;
    }
    public void setSunucuzamani(long sunucuzamani) {
        this.sunucuzamani = sunucuzamani;
    }
    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }
    public void setXmlversion(Integer xmlversion) {
        this.xmlversion = xmlversion;
    }

}
