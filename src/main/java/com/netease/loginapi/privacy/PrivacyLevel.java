package com.netease.loginapi.privacy;

/** How much of the device an error report may tell: STRICT leaves the device details out. */
public enum PrivacyLevel {
    STRICT, NORMAL
}
