package com.netease.httpdns.http;

import com.netease.httpdns.module.NAHttpEntity;

import java.util.Map;

/**
 * A caller's own HTTP client for the SDK's GET requests (see DnsOptions).
 */
public interface IHttpRequest {
    NAHttpEntity doHttpWithGet(String url, Map<String, String> headers);
}
