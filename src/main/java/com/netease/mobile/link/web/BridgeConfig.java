package com.netease.mobile.link.web;

/** What the bridge tells the page about the SDK: orientation, version, debug mode. */
public final class BridgeConfig {
    public final boolean landscape;
    public final String version;
    public final boolean debugMode;

    public BridgeConfig(boolean landscape, String version, boolean debugMode) {
        this.landscape = landscape;
        this.version = version;
        this.debugMode = debugMode;
    }
}
