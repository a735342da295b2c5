/*
 * Checked exception for service keeper failures, built empty, with a message, or wrapping a cause.
 */
package com.netease.android.extension.servicekeeper.error;

public class SDKServiceKeeperException extends Exception {
    public SDKServiceKeeperException() {
    }

    public SDKServiceKeeperException(String message) {
        super(message);
    }

    public SDKServiceKeeperException(Throwable cause) {
        super(cause);
    }
}
