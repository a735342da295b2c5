/*
 * Lazily builds a single shared OkHttpClient on the first call and returns it to every later
 * caller; it retries on connection failure, uses a 15-second connect timeout and does not follow
 * redirects.
 */
package com.netease.epay.sdk.base.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientManager {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientManager.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    client = builder.retryOnConnectionFailure(true)
                            .connectTimeout(15L, TimeUnit.SECONDS)
                            .followRedirects(false)
                            .build();
                }
            }
        }
        return client;
    }
}
