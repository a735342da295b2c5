package com.privilin.hmcp.enums;

/**
 * Whether the instance can broadcast live.
 */
public enum ELivingCapabilityStatus {
    UNKNOWN, SUPPORTED, UNSUPPORTED
}
