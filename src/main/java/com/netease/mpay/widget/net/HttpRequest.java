/*
 * Describes one HTTP call: method code, headers, timeouts, callback holder, network choice and
 * optional DNS override, on top of the URL and parameters held by BaseRequest. Setters return this
 * for chaining. buildRequestBody turns the parameters into what is sent, a UTF-8 form body for
 * POST or a query string for GET. fromWebRequest converts a WebView request, keeping only GET over
 * http or https.
 */
package com.netease.mpay.widget.net;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.netease.mpay.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest extends BaseRequest {

	public enum NetworkType {
		DefaultNetwork,
		MobileNetwork
	}

	/**
	 * The parameters controlling DNS-bypass.
	 */
	public static class DnsOverride {
		String host;
		String ip;
		boolean ipOnly;

		public DnsOverride(String host, String ip, boolean ipOnly) {
			this.host = host;
			this.ip = ip;
			this.ipOnly = ipOnly;
		}
	}

	/**
	 * Inner, not static, so it is created from an HttpRequest instance; body stays null unless a
	 * POST has parameters.
	 */
	public class RequestBody2 {
		public String url;
		public byte[] body;
	}

	protected class ListenerHolder {
		/**
		 * Becomes true on any setCallback call, even one passing a null listener.
		 */
		boolean attached = false;
		HttpStackFactory.HttpCallback callback = null;

		ListenerHolder() {
		}

		ListenerHolder attachCallback(HttpStackFactory.HttpCallback listener) {
			attached = true;
			callback = listener;
			return this;
		}
	}

	protected int method;
	protected HashMap<String, String> headers;
	protected int connectTimeout;
	protected int readTimeout;
	protected ListenerHolder listener;
	protected NetworkType network;
	protected DnsOverride dnsOverride;

	public HttpRequest(int httpMethod, String address, HashMap<String, String> httpHeaders, ArrayList<Endpoint> parameters) {
		super(address, parameters);
		method = httpMethod;
		headers = httpHeaders;
		// Defaults are 10 seconds to connect, 15 seconds to read, the default network and no DNS
		// override.
		connectTimeout = 10 * 1000;
		readTimeout = 15 * 1000;
		listener = new ListenerHolder();
		network = NetworkType.DefaultNetwork;
		dnsOverride = null;
	}

	public static HttpRequest fromWebRequest(WebResourceRequest webRequest) {
		try {
			if (TextUtils.isEmpty(webRequest.getUrl().toString().trim())) {
				return null;
			}

			int httpMethod = HttpStackFactory.HttpMethodParser.toMethodCode(webRequest.getMethod());
			// Only GET, code 0, is converted; POST and unknown methods give null.
			if (0 != httpMethod) {
				Logger2.log("not support HttpDNS in webview for " + webRequest.getMethod());
				return null;
			}

			String protocol = webRequest.getUrl().getScheme();
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				return null;
			}

			Map<String, String> ref = webRequest.getRequestHeaders();
			HashMap<String, String> headers = null;
			// An absent or empty header map becomes null rather than an empty copy.
			if (null != ref && ref.size() > 0) {
				headers = new HashMap<String, String>(ref);
			}

			return new HttpRequest(httpMethod, webRequest.getUrl().toString(), headers, null);
		} catch (NullPointerException e) {
			Logger2.logException(e);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return null;
	}

	protected RequestBody2 buildRequestBody() throws UnsupportedEncodingException {
		RequestBody2 result = new RequestBody2();
		result.url = url;
		result.body = null;

		// For POST, params a=1 and b="x y" become the UTF-8 body "a=1&b=x+y"; with no params the
		// body stays null. Codes other than 0 and 1 keep the bare URL and no body.
		if (method == 1) {
			if (params != null && params.size() > 0) {
				result.body = Utils.buildQueryStringWithCharset(params, "UTF-8").getBytes("UTF-8");
			}
		} else if (method == 0) {
			result.url = buildUrl();
		}

		return result;
	}

	public HttpRequest setReadTimeout(int timeout) {
		this.readTimeout = timeout;
		return this;
	}

	public HttpRequest setCallback(HttpStackFactory.HttpCallback pListener) {
		if (null == listener) {
			listener = new ListenerHolder();
		}
		listener.attachCallback(pListener);
		return this;
	}

	public HttpRequest setDnsOverride(DnsOverride dnsOverride) {
		this.dnsOverride = dnsOverride;
		return this;
	}

	public HttpRequest setNetworkType(NetworkType pType) {
		// A null type falls back to DefaultNetwork, so network is never null after this call.
		network = (null == pType) ? NetworkType.DefaultNetwork : pType;
		return this;
	}

	public HttpRequest setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	protected boolean isMobileNetwork() {
		return NetworkType.MobileNetwork == network;
	}
}
