/*
 * Unchecked exception for a failed SDK start, built only with both a message and a cause.
 */
package com.netease.android.extension.error;

public class SDKStartFailException extends RuntimeException {
    public SDKStartFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
