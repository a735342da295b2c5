package com.privilin.hmcp.enums;

/**
 * Kinds of message the app sends straight to the instance.
 */
public enum WsMessageType {
    CLIPBOARD_TYPE,
    GPS_TYPE
}
