package com.netease.android.extension.modular;

/**
 * COLD builds and launches every module; HOT launches again the modules kept from before.
 */
public enum SDKLaunchMode {
    COLD,
    HOT
}
