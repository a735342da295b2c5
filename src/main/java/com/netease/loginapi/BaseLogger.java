package com.netease.loginapi;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends a product's error reports to the service's log (https://{URSdk.host}/yd/sdk/log): the send
 * worker posts each queued report; reports that failed go back into the queue from the retry
 * worker, a minute later.
 */
public class BaseLogger {
    public final Context context;
    public final NEConfig config;
    public final BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>(256);
    final BlockingQueue<JSONObject> failed = new LinkedBlockingQueue<>(256);
    public volatile boolean started;

    public BaseLogger(Context context, NEConfig config) {
        this.context = context;
        this.config = config;
    }

    protected void onStart() {
    }

    boolean send(JSONObject report) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://" + URSdk.host + "/yd/sdk/log").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(report.toString().getBytes("UTF-8"));
            out.close();
            boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    public class SendWorker implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    JSONObject report = queue.take();
                    if (!send(report)) {
                        failed.offer(report);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public class RetryWorker implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(60000);
                    failed.drainTo(queue);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
