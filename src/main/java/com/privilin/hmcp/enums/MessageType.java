package com.privilin.hmcp.enums;

/**
 * Kinds of message the app sends to the game through the service.
 */
public enum MessageType {
    PAY_TYPE
}
