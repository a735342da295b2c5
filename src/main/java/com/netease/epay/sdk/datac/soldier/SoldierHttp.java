package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.network.HttpClientManager;
import com.netease.epay.sdk.datac.ParamsPool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends tracking events to the upload address (ParamsPool.sentryURL); nothing is sent without one. */
public class SoldierHttp {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpClient getHttpClient() {
        return HttpClientManager.getClient();
    }

    /** Sends the events, waiting for the answer when sync; true when they were taken (not sync: when the send started). */
    public static boolean upload(String events, boolean sync) {
        if (ParamsPool.sentryURL == null || events == null) {
            return false;
        }
        Request request = new Request.Builder().url(ParamsPool.sentryURL).post(RequestBody.create(JSON, events)).build();
        Call call = getHttpClient().newCall(request);
        if (!sync) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
            return true;
        }
        try (Response response = call.execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }
}
