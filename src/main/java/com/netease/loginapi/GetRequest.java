/*
 * HTTP GET request that adds nothing to BaseHttpRequest except reporting GET as its method.
 */
package com.netease.loginapi;

import java.net.MalformedURLException;

public class GetRequest extends BaseHttpRequest {

    public GetRequest(String url) throws MalformedURLException {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

}
