package com.netease.unifix.tools;

public final class R {
    private R() {
        // Can't be instantiated.
    }
}
