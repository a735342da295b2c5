package com.privilin.hmcp.enums;

/**
 * The phone's network after a change.
 */
public enum NetWorkState {
    ISWIFI, NOTWIFI, NO_NETWORK
}
