/*
 * Plain holder with a getter and setter per field and no checks or conversion; each field stays
 * null until set.
 */
package com.netease.mpay.bridge.model;

/**
 * The login the cloud-play plugin hands back.
 */
public class AuthInfo {
    private String cookie;
    private String ip;
    private String sign;
    private String token;
    /**
     * Kept as an uninterpreted string; nothing here parses it.
     */
    private String extra;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
