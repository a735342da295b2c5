/*
 * Defines the synchronous HTTP calls: execute sends a prepared request, get and post build a
 * request from a URL with fields or a body, and read sends by method and returns the parsed result
 * as whatever type the caller assigns it to. Each throws URSException on failure.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.BaseHttpRequest;
import com.netease.loginapi.FieldInfo;
import com.netease.loginapi.HttpMethod;
import com.netease.loginapi.HttpRequestExecutor;
import com.netease.loginapi.HttpResponse;
import com.netease.loginapi.RequestBody;
import com.netease.loginapi.RequestConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.comms.HttpCommsBuilder;

import java.util.List;

/** Sends requests to the login service and reads the answers. */
public interface HttpComms {
    HttpResponse execute(BaseHttpRequest request) throws URSException;

    HttpResponse get(String url, List<FieldInfo> params) throws URSException;

    HttpResponse post(String url, RequestBody body) throws URSException;

    <T> T read(HttpMethod method, String url, Object params) throws URSException;

    void setHttpConfig(RequestConfig config);

    HttpRequestExecutor getHttpExecutor();

    /** A call made on the calling thread, for the builder's product. */
    static HttpCommsBuilder sync(URSAPIBuilder builder) {
        // Only wraps the builder; nothing is sent until read is called on the result.
        return new HttpCommsBuilder(builder);
    }
}
