package com.netease.epay.brick.dfs;

/**
 * The device fingerprint collector's set-up: which SDK asks, test or live, and whether the lite
 * collection (fewer device facts) is used.
 */
public class DFSRom {
    private static Config config;

    public static class Config {
        String sdkVersion;
        boolean debug;
        boolean lite;

        public Config setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config useLite(boolean lite) {
            this.lite = lite;
            return this;
        }
    }

    public static synchronized void init(Config c) {
        config = c;
    }
}
