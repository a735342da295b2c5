package com.netease.mobsec.xs.network;

/** A token request's outcome: 200 with the token, or the failure code. */
public class Result {
    private final int code;
    private final String token;

    public Result(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public static Result fromCode(int code) {
        return new Result(code, "");
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
