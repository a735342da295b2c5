package com.netease.ntunisdk.httpdns.net;

/**
 * Gets the HTTP status and body of a request; -1 when no answer came.
 */
public interface NetResponseHandler {
	void onHandle(int code, String msg);
}
