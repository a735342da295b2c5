package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * The result of one httpdns() call: code 0 is success (see Call for the other codes) and the
 * JSON holds the domain with its "dnsips" and "httpdnsips".
 */
public interface HttpDnsCallBack {
	void onResult(int code, JSONObject result);
}
