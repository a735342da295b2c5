package com.netease.ntunisdk.httpdns.net;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to an httpdns server reached by its address: the server's name goes in the Host
 * header.
 */
public class NetHttpdnsResquest extends NetRequest {
	public NetHttpdnsResquest(String url, String hostName, String method, Map<String, Object> headers, String body) {
		super(url, method, withHost(headers, hostName), body);
	}

	private static Map<String, Object> withHost(Map<String, Object> headers, String hostName) {
		Map<String, Object> all = headers == null ? new HashMap<String, Object>() : headers;
		all.put("Host", hostName);
		return all;
	}
}
