/*
 * Holds the settings for building secure-center page URLs and turns them into URLs. These settings
 * are a host, a module and an optional token, plus a domain and an error page. Instances come from
 * fromLoginModule or fromUnloginModule and are adjusted with chained setters. formatLoginUrl
 * embeds the encrypted token, formatUnloginUrl leaves it out, and getErrorUrl supplies a fallback
 * page.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

import com.netease.loginapi.CryptoUtils;

import java.net.URL;

public class MobileSecureCenterUrlConfig {
    public static final String URL_FORMAT = "%s/yd/appin?module=%s&id=%s&params=%s";
    public static final String UNLOGIN_URL_FORMAT = "%s/yd/appin?module=%s&id=%s";
    public static final String DEF_ERROR_URL_FORMAT = "https://%s/yd/sorry";

    /**
     * Defaults stay in effect until setHost or setDomain replaces them.
     */
    public String host = "https://secure.auth.example";
    public String module;
    public String domain = "auth.example";
    public String token;
    public String errorUrl;

    public MobileSecureCenterUrlConfig(String module, String token) {
        this.module = module;
        this.token = token;
    }

    public static MobileSecureCenterUrlConfig fromLoginModule(String module, String token) {
        return new MobileSecureCenterUrlConfig(module, token);
    }

    public static MobileSecureCenterUrlConfig fromUnloginModule(String module) {
        return new MobileSecureCenterUrlConfig(module, null);
    }

    public MobileSecureCenterUrlConfig setHost(String host) {
        try {
            // new URL throws for null or for text without a known protocol, so such hosts are
            // rejected with IllegalArgumentException before anything is assigned.
            new URL(host);
        } catch (Exception e) {
            throw new IllegalArgumentException("host invalid, must start with http:// or https://");
        }
        if (!TextUtils.isEmpty(host)) {
            this.host = host;
        }
        return this;
    }

    public MobileSecureCenterUrlConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public String formatLoginUrl(String id, String AESKey) {
        String params = String.format("token=%s", getToken());
        params = CryptoUtils.encrypt(params, AESKey);
        return String.format(URL_FORMAT, getHost(), getModule(), id, params);
    }

    /**
     * Same shape as the login URL but with no params part, so no token or key is needed.
     */
    public String formatUnloginUrl(String jobId) {
        return String.format(UNLOGIN_URL_FORMAT, getHost(), getModule(), jobId);
    }

    public MobileSecureCenterUrlConfig setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public String getModule() {
        return module;
    }

    public String getDomain() {
        return domain;
    }

    public String getErrorUrl() {
        return TextUtils.isEmpty(errorUrl) ? String.format(DEF_ERROR_URL_FORMAT, getDomain()) : errorUrl;
    }
}
