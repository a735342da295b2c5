package com.privilin.hmcp.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.IOException;

/**
 * A Volley request that may take its HTTP answer itself: a download request reads the body
 * stream in {@link #handleResponse} (e.g. straight into a file) instead of having it buffered.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /** True when {@link #handleResponse} reads the answer. */
    public boolean isDownloadRequest() {
        return false;
    }

    /**
     * Reads the answer's body; by default all of it into a byte array.
     */
    public byte[] handleResponse(HttpResponse response, ByteArrayPool pool) {
        try {
            return NetworkUtility.responseToBytes(response, pool);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
