package com.netease.cc.ccscreenlivesdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;

        private string() {
        }
    }
}
