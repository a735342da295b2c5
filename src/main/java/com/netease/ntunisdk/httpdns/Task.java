/*
 * Holds one httpdns() request's settings and domains under a unique id. It bridges Call results to
 * the caller's HttpDnsCallBack through the internal TaskCallback. Settings are plain fields set
 * before dispatch. Dispatcher walks the domain list to start one Call per entry, so the caller's
 * callback can fire once per domain.
 */
package com.netease.ntunisdk.httpdns;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One httpdns() request: its settings, its domains and where the result goes.
 */
public class Task {
	/** Told by each Call when its domain is resolved (or timed out). */
	public interface TaskCallback {
		void onResult(int code, Call call, Result result);
	}

	/**
	 * A random UUID per task, fixed for the task's whole life.
	 */
	private final String mTaskId = UUID.randomUUID().toString();
	private final List<String> mDomains = new ArrayList<String>();
	private String mProjectCode;
	private String mToken;
	/**
	 * Kept as the string "false" or "true", the same form as the httpdnsonly parameter that
	 * HttpDnsAgent sends.
	 */
	private String mHttpDnsOnly = "false";
	private int mTimeout = 10;
	private String mDoamin;
	private String mServerDomain;
	private HttpDnsCallBack mCallBack;

	private final TaskCallback mTaskCallback = new TaskCallback() {
		@Override
		public void onResult(int code, Call call, Result result) {
			// A task with no caller callback drops its results. Only the result JSON reaches the
			// caller, not the Call.
			if (mCallBack != null) {
				mCallBack.onResult(code, result.getResult());
			}
		}
	};

	public String getmTaskId() {
		return mTaskId;
	}

	/**
	 * Returns the live list; Filter skips a task whose list is empty.
	 */
	public List<String> getDomains() {
		return mDomains;
	}

	public void addDomain(String domain) {
		// Duplicates are kept, so a domain added twice gets two entries.
		mDomains.add(domain);
	}

	public String getmProjectCode() {
		return mProjectCode;
	}

	public void setmProjectCode(String projectCode) {
		this.mProjectCode = projectCode;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String token) {
		this.mToken = token;
	}

	public String getmHttpDnsOnly() {
		return mHttpDnsOnly;
	}

	public void setmHttpDnsOnly(String httpDnsOnly) {
		this.mHttpDnsOnly = httpDnsOnly;
	}

	public int getmTimeout() {
		return mTimeout;
	}

	public void setmTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	public String getmDoamin() {
		return mDoamin;
	}

	public void setmDoamin(String domain) {
		this.mDoamin = domain;
	}

	public String getmServerDomain() {
		return mServerDomain;
	}

	public void setmServerDomain(String serverDomain) {
		this.mServerDomain = serverDomain;
	}

	public void setmCallBack(HttpDnsCallBack callBack) {
		this.mCallBack = callBack;
	}

	public TaskCallback getmTaskCallback() {
		return mTaskCallback;
	}
}
