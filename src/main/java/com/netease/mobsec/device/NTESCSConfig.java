package com.netease.mobsec.device;

/** Where tokens are requested, how long a request may take (ms) and how long a token is reused (min). */
public class NTESCSConfig {
    private final String url = "https://device-token.example/v1/token";
    private final int timeout = 3000;
    private final int cacheTime = 0;

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getCacheTime() {
        return cacheTime;
    }
}
