/*
 * An IOException for failed requests, built from a message and optionally its cause.
 */
package com.netease.loginapi;

import java.io.IOException;

public class RequestException extends IOException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
