package com.netease.mobsec.device;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a report to the report URL. */
final class Transport {
    boolean send(String url, byte[] body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
