package com.netease.mpay.exception;

/**
 * A local store could not be read or written (missing permission, unusable storage). Unchecked,
 * so the stores' callers catch it only where they can carry on without the stored data.
 */
public class StoreException extends RuntimeException {

    public StoreException(String message) {
        super(message);
    }
}
