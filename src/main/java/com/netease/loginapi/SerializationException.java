/*
 * A checked exception wrapping whatever failed during serialization.
 */
package com.netease.loginapi;

public class SerializationException extends Exception {
    public SerializationException(Throwable cause) {
        super(cause);
    }
}
