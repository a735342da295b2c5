package com.privilin.hmcp.enums;

/**
 * How a cloud file is carried between the instance and the phone.
 */
public enum CloudFileProtocol {
    HTTP,
    WEBSOCKET
}
