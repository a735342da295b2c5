/*
 * Exposes one shared LogBuffer, created when the class is first initialized.
 */
package com.telderex.log;

public final class LogBufferHolder {

    public static LogBuffer buffer;

    static {
        buffer = new LogBuffer();
    }
}
