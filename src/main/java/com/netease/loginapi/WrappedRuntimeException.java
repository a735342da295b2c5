package com.netease.loginapi;

/** A failure of a local step (a cipher, a key) passed up unchecked. */
public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message) {
        super(message);
    }

    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
