/*
 * Collects one domain's answer into a JSON object under domain, dnsips and httpdnsips. It also
 * holds the code and the Call the answer came from.
 */
package com.netease.ntunisdk.httpdns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one Call found for its domain.
 */
public class Result {
	/**
	 * getResult hands out this object itself, so puts made later show in an object already passed
	 * to a callback.
	 */
	private final JSONObject mResult = new JSONObject();
	private String mDomain;
	private String mTaskId;
	private Call mCall;
	private int mCode;

	public synchronized void addDomain(String domain) {
		put("domain", domain);
	}

	public synchronized void addDnsIps(JSONObject ips) {
		put("dnsips", ips);
	}

	public synchronized void addHttpDnsIps(JSONObject ips) {
		put("httpdnsips", ips);
	}

	private void put(String key, Object value) {
		try {
			mResult.put(key, value);
		} catch (JSONException e) {
			// put throws JSONException only on a null key or a non-finite number; the keys here
			// are fixed.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the live object, not a copy.
	 */
	public synchronized JSONObject getResult() {
		return mResult;
	}

	public void setmDomain(String domain) {
		this.mDomain = domain;
	}

	public String getmDomain() {
		return mDomain;
	}

	public void setmTaskId(String taskId) {
		this.mTaskId = taskId;
	}

	public void setmCall(Call call) {
		this.mCall = call;
	}

	public void setmCode(int code) {
		this.mCode = code;
	}

	public int getmCode() {
		return mCode;
	}
}
