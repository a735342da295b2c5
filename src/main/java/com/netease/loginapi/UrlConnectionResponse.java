/*
 * A response backed by an HttpURLConnection: the constructor reads the status and copies every
 * header, the body comes from the connection, and close() disconnects it.
 */
package com.netease.loginapi;

import com.netease.loginapi.httpexecutor.protocol.StatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class UrlConnectionResponse extends ConnectionResponse {
    private final HttpURLConnection connection;

    public UrlConnectionResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        // getResponseCode() sends the request if needed and may throw IOException, so a response
        // only exists once its status is known.
        statusLine = new StatusLine(connection.getResponseCode(), connection.getResponseMessage());
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // The null key holds the status line, which statusLine already keeps.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                addHeader(entry.getKey(), value);
            }
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        // Status 400 and above read the error stream, which HttpURLConnection may return as null
        // when there is no body.
        return statusLine.getStatusCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
