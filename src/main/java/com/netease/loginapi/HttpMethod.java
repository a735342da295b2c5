/*
 * The request methods in use, each holding the method text that is sent.
 */
package com.netease.loginapi;

public enum HttpMethod {
    GET("GET"), POST("POST");

    public final String value;

    HttpMethod(String value) {
        this.value = value;
    }
}
