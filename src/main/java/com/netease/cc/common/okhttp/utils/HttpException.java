/*
 * Checked exception that carries the status code, status message and response body of a failed
 * HTTP call. withResponse copies those three values from an okhttp Response and returns the same
 * instance, so it can be chained onto a constructor inside a throw. toString folds them into a
 * one-line report.
 */
package com.netease.cc.common.okhttp.utils;

import meltefen.StringUtils2;

import java.util.Locale;

import okhttp3.Response;

public final class HttpException extends Exception {

    public String body;
    public String message;
    public int code;

    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public HttpException withResponse(Response response) {
        if (response != null) {
            code = response.code();
            message = response.message();
            try {
                // Reading the body consumes it. Any failure, including a null body, leaves body as
                // an empty string instead of escaping the method.
                body = response.body().string();
            } catch (Exception e) {
                body = "";
            }
        }
        return this;
    }

    @Override
    public String toString() {
        String localizedMessage = getLocalizedMessage();
        // Newlines are stripped from the body so the report stays on one line; a null body prints
        // as null.
        return String.format(Locale.getDefault(), "%s: %s{code=%d, message='%s', body='%s'}",
                HttpException.class.getName(),
                localizedMessage == null ? "" : StringUtils2.concat(localizedMessage, ""),
                code,
                message,
                body == null ? null : body.replaceAll("\n", ""));
    }

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
