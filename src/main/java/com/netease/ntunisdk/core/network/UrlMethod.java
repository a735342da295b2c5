package com.netease.ntunisdk.core.network;

/**
 * The two HTTP methods in use, each carrying the verb string passed to setRequestMethod.
 */
public enum UrlMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    UrlMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
