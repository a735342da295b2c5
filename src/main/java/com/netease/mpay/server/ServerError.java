/*
 * Exception carrying a server error code and message, plus an optional JSON body and an untyped
 * extra value, attached through chained setters. Nested classes supply fixed codes for unknown and
 * reserved-code errors, and hold name/value pairs and result details.
 */
package com.netease.mpay.server;

import org.json.JSONObject;

/**
 * 服务器相关错误
 */

public class ServerError extends Exception {

    /**
     * Starts with code -1 and an empty message; setErrorMessage overwrites the message and returns
     * this for chaining.
     */
    public static final class UnknownServerException extends ServerError {
        public UnknownServerException() {
            super(-1, "");
        }

        public UnknownServerException setErrorMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public static final class ReservedCodeException extends ServerError {
        public ReservedCodeException(String message) {
            super(1306, message);
        }
    }

    public static class ErrorPair {
        public String name;
        public String value;

        public ErrorPair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class ServerResultInfo {
        public String title;
        public String content;
        public String url;
        public boolean required;
        public String hint;
        /** What a login without a code sends after the user sent the SMS up himself. */
        public String extraData;

        /**
         * extraData is not set here and stays null until it is assigned directly.
         */
        public ServerResultInfo(String title, String content, String url, boolean required, String hint) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.required = required;
            this.hint = hint;
        }
    }

    protected int code;
    protected String message;
    protected JSONObject body;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
        this.body = null;
        this.extra = null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns extra, not code, when extra is an Integer; otherwise returns the default. Example:
     * after setExtra(7), getCodeOrDefault(0) gives 7; after setExtra("x"), it gives 0.
     */
    public int getCodeOrDefault(int defaultCode) {
        if (extra != null && extra instanceof Integer) {
            return (Integer) extra;
        }
        return defaultCode;
    }

    /**
     * setExtra and setBody both return this, so they chain after construction, e.g. new
     * ServerError(c, m).setBody(json).setExtra(x).
     */
    public ServerError setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public ServerError setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public String getErrorMessage() {
        return message;
    }

    public org.json.JSONObject getBody() {
        return body;
    }

    protected Object extra;

    public Object getExtra() {
        return extra;
    }

    /**
     * Returns null when extra is absent or not a String; other types are not converted.
     */
    public String getExtraString() {
        if (extra != null && extra instanceof String) {
            return (String) extra;
        }
        return null;
    }
}
