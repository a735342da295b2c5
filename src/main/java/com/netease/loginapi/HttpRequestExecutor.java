/*
 * Sends HTTP requests over HttpURLConnection. execute copies the configured headers and then
 * extraHeaders onto the request. getConnection then opens a connection for an http or https URL,
 * sets the method, lets the request configure it, applies every request header, and for POST
 * writes the body. The open connection is wrapped in a UrlConnectionResponse for the caller.
 */
package com.netease.loginapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * 通用的HTTP请求执行类
 */
public class HttpRequestExecutor {
    /** 配置信息 */
    public RequestConfig config;

    /** 附加请求头 */
    public List<HttpHeader> extraHeaders;

    /**
     * 构造函数，未传入配置时使用默认配置
     */
    public HttpRequestExecutor(RequestConfig config) {
        // A null config is replaced here, so config starts non-null; the field is public, though,
        // and getConnection keeps its own fallback.
        this.config = (config == null) ? new RequestConfig() : config;
    }

    
    /**
     * 向WEB服务器通过URL发送消息
     * 
     * @param request 请求
     * @return 获取到的响应
     */
    public HttpResponse execute(BaseHttpRequest request) throws IOException {
        // Config headers are passed to addHeader before extraHeaders, and both happen before the
        // connection is opened.
        RequestConfig current = config;
        if (current != null && current.headers != null) {
            for (HttpHeader header : current.headers) {
                request.addHeader(header);
            }
        }
        if (extraHeaders != null) {
            for (HttpHeader header : extraHeaders) {
                request.addHeader(header);
            }
        }

        HttpURLConnection connection = getConnection(request, config);

        return new UrlConnectionResponse(connection);
    }


    /**
     * 获取或初始化Connection连接
     */
    private HttpURLConnection getConnection(BaseHttpRequest request, RequestConfig config)
            throws IOException {
        if (request.url == null) {
            throw new RequestException("url is empty");
        }

        if (config == null) {
            config = new RequestConfig();
        }

        String scheme;
        try {
            // toURI rejects URLs that are not valid URIs; that failure surfaces as a
            // RequestException carrying the URL.
            scheme = request.url.toURI().getScheme();
        } catch (URISyntaxException e) {
            throw new RequestException("url is invalid:" + request.url, e);
        }

        // The scheme match ignores case, so HTTPS and https both work; any other scheme, such as
        // ftp, is rejected.
        if ("https".equalsIgnoreCase(scheme)) {
            request.connection = (HttpsURLConnection) request.url.openConnection();
        } else if ("http".equalsIgnoreCase(scheme)) {
            request.connection = (HttpURLConnection) request.url.openConnection();
        } else {
            throw new UnsupportedOperationException("Unsupported http scheme:" + request.url);
        }

        request.connection.setRequestMethod(request.getMethod().value);
        request.configure(request.connection, config);

        List<HttpHeader> headers = request.getAllHeaders();
        if (headers != null) {
            for (HttpHeader header : headers) {
                // setRequestProperty replaces an earlier value of the same name, so for duplicate
                // header names the last one in the list wins.
                request.connection.setRequestProperty(header.getName(), header.getValue());
            }
        }

        // Headers are printed one per line as name=values only when the config enables caching and
        // the request's connected flag is set.
        if (config.cacheEnabled && request.connected) {
            Map<String, List<String>> headerMap = request.connection.getRequestProperties();
            if (headerMap == null) {
                System.out.println("No Request Headers");
            } else {
                Set<Map.Entry<String, List<String>>> entries = headerMap.entrySet();
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, List<String>> entry : entries) {
                    builder.append(entry.getKey()).append("=")
                            .append(entry.getValue() == null ? "" : entry.getValue()).append("\n");
                }
                System.out.println(builder.toString());
            }
        }

        HttpURLConnection connection = request.connection;
        // Only POST opens the output stream, and it opens it even when getBody returns null.
        if (request.getMethod() == HttpMethod.POST) {
            OutputStream os = connection.getOutputStream();
            if (request.getBody() != null) {
                request.getBody().write(os);
            }
        }

        return connection;
    }
}
