/*
 * Unchecked exception for this library. Both constructors prefix the message with the class tag,
 * so "x" becomes "UnifixRuntimeException : x"; the second also keeps a cause.
 */
package com.netease.ntunisdk.unifix_hotfix_library.crash;

public class UnifixRuntimeException extends RuntimeException {
    private static final String TAG = "UnifixRuntimeException : ";
    private static final long serialVersionUID = 1L;

    public UnifixRuntimeException(String message) {
        super(TAG + message);
    }

    public UnifixRuntimeException(String message, Throwable throwable) {
        super(TAG + message, throwable);
    }
}
