package com.netease.loginapi;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** A request to one URL; the executor opens its connection and sends it. */
public abstract class BaseHttpRequest extends AbstractHttpMessage {
    public URL url;
    public HttpURLConnection connection;
    public boolean executed;
    public boolean connected;

    public BaseHttpRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public abstract HttpMethod getMethod();

    public RequestBody getBody() {
        return null;
    }

    /** Timeouts, redirects and caching from the configuration; a POST sends a body. */
    public void configure(HttpURLConnection connection, RequestConfig config) {
        connection.setConnectTimeout(config.connectTimeoutMs);
        connection.setReadTimeout(config.readTimeoutMs);
        connection.setInstanceFollowRedirects(config.followRedirects);
        connection.setUseCaches(config.cacheEnabled);
        connection.setDoInput(true);
        if (getMethod() == HttpMethod.POST) {
            connection.setDoOutput(true);
        }
        connected = true;
    }
}
