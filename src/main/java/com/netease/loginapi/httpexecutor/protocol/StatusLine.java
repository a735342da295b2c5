/*
 * Holds an HTTP response's status code and reason phrase, both fixed at construction.
 */
package com.netease.loginapi.httpexecutor.protocol;

public class StatusLine {
    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
