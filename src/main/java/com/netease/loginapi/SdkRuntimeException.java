/*
 * An unchecked SDK exception made from a message or from a wrapped cause.
 */
package com.netease.loginapi;

public class SdkRuntimeException extends WrappedRuntimeException {
    public SdkRuntimeException(String message) {
        super(message);
    }

    public SdkRuntimeException(Throwable cause) {
        super(cause);
    }
}
