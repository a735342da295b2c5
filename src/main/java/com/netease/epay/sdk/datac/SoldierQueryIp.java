/*
 * Fetches a text body from a fixed URL asynchronously with OkHttp and passes it to the subclass's
 * finish on OkHttp's callback thread.
 */
package com.netease.epay.sdk.datac;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public abstract class SoldierQueryIp {

    private final static String QUERY_IP_URL = "https://nstool.example/info.js";
    /**
     * Stays null after a failed first call; a reused instance keeps the last successful body.
     */
    private String result = null;

    public abstract void finish(String result);

    private Callback queryIpCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
                // A network failure still calls finish, with whatever result currently holds.
                finish(result);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            try {
                if (response.isSuccessful()) {
                    result = response.body().string();
                    System.out.println(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the body whether or not the status check or the read succeeded.
                response.body().close();
            }

            // Runs after the finally block, so each response leads to exactly one finish call.
            finish(result);
        }
    };

    public void getIpInfo(OkHttpClient okHttpClient) {
        okHttpClient.newCall(new Request.Builder().url(QUERY_IP_URL).build()).enqueue(queryIpCallback);
    }

}
