/*
 * Base of each link-service call: a subclass names the path, fills the form and parses the data
 * object. execute runs request on the shared pool and posts the Result2 to the main looper.
 * request sends a form-encoded HTTPS POST with 10-second timeouts. Transport errors, unreadable
 * answers and parse failures become CODE_NETWORK, a non-200 code becomes a failure with the
 * service's code and message, and 200 becomes success with the parsed data.
 */
package com.netease.mobile.link.net.core;

import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.MobileLinkConfig;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.ThreadPools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A POST to the link service (https://{MobileLinkConfig.host}{path}, form fields in, JSON
 * {"code","msg","data"} out; code 200 is success) run off the main thread.
 */
public abstract class LinkRequest<T> {
    private final Callback2<T> callback;

    protected LinkRequest(Callback2<T> callback) {
        this.callback = callback;
    }

    protected abstract String path();

    protected abstract void fill(Map<String, String> form);

    protected abstract T parse(JSONObject data) throws Exception;

    public final void execute() {
        ThreadPools.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs here on the pool thread; only the callback moves
                // to the main thread.
                final Result2<T> result = request();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the request still runs, but no one hears the
                        // result.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    final Result2<T> request() {
        JSONObject answer;
        try {
            // A LinkedHashMap keeps the order fill put the fields in, so the body lists them in
            // that order.
            Map<String, String> form = new java.util.LinkedHashMap<>();
            fill(form);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Null values are left out entirely. For example, {uid="a b", sms_code=null}
                // becomes the body "uid=a+b".
                if (e.getValue() == null) {
                    continue;
                }
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL("https://" + MobileLinkConfig.host + path())
                    .openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and up are read from the error stream, so a JSON error body still
            // yields the service's code and message.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            conn.disconnect();
            answer = new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Logger2.error(e);
            return new Result2<T>(false, Result2.CODE_NETWORK, e.getMessage(), null);
        }
        // An answer without a code counts as -1 and so as a failure.
        int code = answer.optInt("code", -1);
        String message = answer.optString("msg");
        if (code != 200) {
            return new Result2<T>(false, code, message, null);
        }
        try {
            JSONObject data = answer.optJSONObject("data");
            // A missing data object is parsed as an empty one, so parse sees only default values.
            return new Result2<T>(true, code, message, parse(data == null ? new JSONObject() : data));
        } catch (Exception e) {
            Logger2.error(e);
            return new Result2<T>(false, Result2.CODE_NETWORK, e.getMessage(), null);
        }
    }
}
