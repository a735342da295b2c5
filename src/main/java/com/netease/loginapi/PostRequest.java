/*
 * A request sent with POST; its body is whatever the public field holds when getBody is called,
 * and null until set.
 */
package com.netease.loginapi;

import java.net.MalformedURLException;

public class PostRequest extends BaseHttpRequest {
    public RequestBody body;

    public PostRequest(String url) throws MalformedURLException {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public RequestBody getBody() {
        return body;
    }
}
