/*
 * Carries an asynchronous request's raw response text or the GLCommError that stopped it; each
 * constructor leaves the other field null.
 */
package com.netease.glfacedetect.http.result;

/**
 * descript: 异步回调结果
 */
public class GLResp {

    private final GLCommError commError;
    private final String response;

    public GLResp(GLCommError commError) {
        this.commError = commError;
        this.response = null;
    }

    public GLResp(String response) {
        this.commError = null;
        this.response = response;
    }

    public final GLCommError getCommError() {
        return commError;
    }

    public final String getProto() {
        return response;
    }

}
