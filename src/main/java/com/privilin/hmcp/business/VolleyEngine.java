/*
 * Sends requests through one process-wide Volley RequestQueue whose network layer is perform, a
 * blocking HttpURLConnection exchange run on the queue's dispatcher threads. perform copies the
 * request's URL, timeout, headers and body onto the connection, then either lets a download
 * request consume the answer stream or reads it fully. It maps HTTP errors to ServerError and I/O
 * failures to NoConnectionError. getRequest only enqueues, so results arrive through the request's
 * own Volley callbacks.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs requests on a Volley queue over HttpURLConnection. A download request reads its answer
 * itself ({@link Request#handleResponse}); other answers are read whole.
 */
public class VolleyEngine implements INetworkEngine<Request> {

    private static final int POOL_SIZE = 4096;

    /**
     * Byte buffers reused for reading answers and shared by all engines; the pool keeps at most
     * POOL_SIZE bytes of buffers.
     */
    private static final ByteArrayPool sPool = new ByteArrayPool(POOL_SIZE);
    private static RequestQueue sQueue;

    private final RequestQueue mQueue;

    /**
     * Every engine shares one queue, so its dispatcher threads are started once per process.
     */
    public VolleyEngine(Context context) {
        synchronized (VolleyEngine.class) {
            if (sQueue == null) {
                Network network = VolleyEngine::perform;
                // NoCache means no answer is served from or stored in a cache.
                sQueue = new RequestQueue(new NoCache(), network);
                sQueue.start();
            }
            mQueue = sQueue;
        }
    }

    private static NetworkResponse perform(com.android.volley.Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // A body turns the request into a POST; without one HttpURLConnection's default
                // GET is used, whatever method the request declares.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.getOutputStream().write(body);
            }
            int status = connection.getResponseCode();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which is skipped; a
                // header with several values becomes one Header per value.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        headers.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // For a status of 400 or more the body comes from the error stream, which can be null;
            // the non-download path then yields an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            HttpResponse response = new HttpResponse(status, headers, connection.getContentLength(), in);
            byte[] data;
            // A download request reads the stream itself and must finish before the finally block
            // disconnects the connection.
            if (request instanceof Request && ((Request<?>) request).isDownloadRequest()) {
                data = ((Request<?>) request).handleResponse(response, sPool);
            } else {
                data = in == null ? new byte[0] : NetworkUtility.responseToBytes(response, sPool);
            }
            NetworkResponse networkResponse = new NetworkResponse(status, data, false, 0, headers);
            if (status >= 400) {
                throw new ServerError(networkResponse);
            }
            return networkResponse;
        } catch (AuthFailureError | ServerError e) {
            throw e;
        } catch (IOException e) {
            throw new NoConnectionError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void getRequest(Request request) {
        mQueue.add(request);
    }
}
