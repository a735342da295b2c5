/*
 * Holds a base URL, its query parameters and an enabled flag, and builds the GET form of the URL
 * from them.
 */
package com.netease.mpay.widget.net;

import java.util.ArrayList;

/**
 * 网络请求基类
 */
public class BaseRequest {
	protected boolean enabled;
	protected String url;
	protected ArrayList<Endpoint> params;

	public BaseRequest(String address, ArrayList<Endpoint> parameters) {
		url = address;
		params = parameters;
		enabled = true;
	}

	public BaseRequest setEnabled(boolean enable) {
		this.enabled = enable;
		return this;
	}
	
	protected String buildUrl() {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            builder.append(url.contains("?") ? "&" : "?");
            builder.append(Utils.buildQueryString(params));
        }
        return builder.toString();
    }
}
