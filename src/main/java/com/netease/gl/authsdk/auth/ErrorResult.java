/*
 * Immutable record pairing an Intent with its error code and message; failed is stored separately
 * from the code.
 */
package com.netease.gl.authsdk.auth;

import android.content.Intent;

/**
 * One intent's error.
 */
public class ErrorResult {
    public final Intent intent;
    public final int code;
    public final String msg;
    public final boolean failed;

    public ErrorResult(Intent intent, int code, String msg, boolean failed) {
        this.intent = intent;
        this.code = code;
        this.msg = msg;
        this.failed = failed;
    }
}
