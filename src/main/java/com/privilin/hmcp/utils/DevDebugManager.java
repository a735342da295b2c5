/*
 * Holds one shared set of developer switches: every call to getDevDebugConfig returns the same
 * config object, so all readers see the same flags.
 */
package com.privilin.hmcp.utils;

/**
 * Developer switches of the SDK; all off unless a developer sets them.
 */
public class DevDebugManager {

    private static final DevDebugManager sInstance = new DevDebugManager();
    private final DevDebugConfig mConfig = new DevDebugConfig();

    public static DevDebugManager getInstance() {
        return sInstance;
    }

    public DevDebugConfig getDevDebugConfig() {
        return mConfig;
    }

    public static class DevDebugConfig {
        /**
         * Defaults are no skip and no delay of the ws service connection, with a delay time of 0.
         */
        private boolean notConnectWsService;
        private boolean delayConnectWsService;
        private long delayConnectWsServiceTime;

        public boolean isNotConnectWsService() {
            return notConnectWsService;
        }

        public boolean isDelayConnectWsService() {
            return delayConnectWsService;
        }

        public long getDelayConnectWsServiceTime() {
            return delayConnectWsServiceTime;
        }
    }
}
