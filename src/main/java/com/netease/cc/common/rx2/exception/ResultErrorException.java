/*
 * Checked exception for a request whose result reports an error. It keeps either a numeric result
 * or a string code in reason, plus an optional payload. getErrorInfo pairs the result with the
 * payload's reason field, or with an empty string when there is no payload.
 */
package com.netease.cc.common.rx2.exception;

import android.util.Pair;

import org.json.JSONObject;

public class ResultErrorException extends Exception {

    public int result = -1;
    public String reason;
    public JSONObject data;

    public ResultErrorException(int result) {
        super("Request result error, result is:" + result);
        this.result = result;
    }

    public ResultErrorException(int result, JSONObject data) {
        super("Request result error, result is:" + result);
        this.result = result;
        this.data = data;
    }

    public ResultErrorException(String code, JSONObject data) {
        super("Request result error, code is " + code + ", data:" + data);
        this.reason = code;
        this.data = data;
    }

    public Pair<Integer, String> getErrorInfo() {
        // When the exception was built from a string code, result is still -1 here.
        return Pair.create(result, data == null ? "" : data.optString("reason"));
    }
}
