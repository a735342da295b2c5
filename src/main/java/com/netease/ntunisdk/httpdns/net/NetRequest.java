/*
 * Holds one request for NetProxy. URL, method, headers and body are fixed at construction; params,
 * timeouts and the handler can be set later.
 */
package com.netease.ntunisdk.httpdns.net;

import java.util.Map;

/**
 * A request NetProxy sends: URL, method, headers, query parameters and timeouts (ms).
 */
public class NetRequest {
	private final String mUrl;
	private final String mMethod;
	/**
	 * Stored as given, so the Host entry that NetHttpdnsResquest adds is sent. Values are turned
	 * into text with String.valueOf.
	 */
	private final Map<String, Object> mHeaders;
	/**
	 * A non-null body is written whatever the method.
	 */
	private final String mBody;
	/**
	 * Appended to the URL as encoded query pairs; null or empty adds nothing.
	 */
	private Map<String, Object> mParams;
	/**
	 * Both timeouts default to 10000 ms and go straight to HttpURLConnection, where 0 means no
	 * limit.
	 */
	private int mConnectTimeOut = 10000;
	private int mReadTimeOut = 10000;
	/**
	 * Without a handler, NetProxy still sends the request but discards the answer.
	 */
	private NetResponseHandler mNetResponseHandler;

	public NetRequest(String url, String method, Map<String, Object> headers, String body) {
		this.mUrl = url;
		this.mMethod = method;
		this.mHeaders = headers;
		this.mBody = body;
	}

	public String getmUrl() {
		return mUrl;
	}

	public String getmMethod() {
		return mMethod;
	}

	public Map<String, Object> getmHeaders() {
		return mHeaders;
	}

	public String getmBody() {
		return mBody;
	}

	public Map<String, Object> getmParams() {
		return mParams;
	}

	public void setmParams(Map<String, Object> params) {
		this.mParams = params;
	}

	public int getmConnectTimeOut() {
		return mConnectTimeOut;
	}

	public void setmConnectTimeOut(int timeout) {
		this.mConnectTimeOut = timeout;
	}

	public int getmReadTimeOut() {
		return mReadTimeOut;
	}

	public void setmReadTimeOut(int timeout) {
		this.mReadTimeOut = timeout;
	}

	public NetResponseHandler getmNetResponseHandler() {
		return mNetResponseHandler;
	}

	public void setmNetResponseHandler(NetResponseHandler handler) {
		this.mNetResponseHandler = handler;
	}
}
