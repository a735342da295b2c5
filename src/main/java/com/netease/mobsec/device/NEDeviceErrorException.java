/*
 * An unchecked error that carries only its message.
 */
package com.netease.mobsec.device;

public class NEDeviceErrorException extends RuntimeException {
    public NEDeviceErrorException(String message) {
        super(message);
    }
}
