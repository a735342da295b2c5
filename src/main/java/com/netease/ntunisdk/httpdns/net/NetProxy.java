/*
 * Builds the URL from a NetRequest with its params appended. It sends that URL over
 * HttpURLConnection with the request's timeouts, method, headers and body, and reads the whole
 * answer as UTF-8. Afterwards a set handler runs on the same thread, with the status and body, or
 * -1 and "" on failure.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a NetRequest on the calling thread and hands the answer to its handler.
 */
public final class NetProxy {
	private static final NetProxy INSTANCE = new NetProxy();

	public static NetProxy getInstance() {
		return INSTANCE;
	}

	public void sendRequest(NetRequest request) {
		// Starts as -1 and "", so a failure before the response arrives reports no answer.
		int code = -1;
		String body = "";
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(request.getmUrl());
			if (request.getmParams() != null && !request.getmParams().isEmpty()) {
				// The first param joins with ? or &, depending on whether the URL already has a
				// query; later ones join with &.
				String sep = request.getmUrl().contains("?") ? "&" : "?";
				for (Map.Entry<String, Object> param : request.getmParams().entrySet()) {
					url.append(sep).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					sep = "&";
				}
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(request.getmConnectTimeOut());
			conn.setReadTimeout(request.getmReadTimeOut());
			conn.setRequestMethod(request.getmMethod());
			if (request.getmHeaders() != null) {
				for (Map.Entry<String, Object> header : request.getmHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
				}
			}
			// Any non-null body is written, whatever the method.
			if (request.getmBody() != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(request.getmBody().getBytes("UTF-8"));
				out.close();
			}
			code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, which may be null and then
			// leaves the body empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				in.close();
				body = bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			LogUtil.w("NetProxy", request.getmUrl() + ": " + e);
			// Resets the code even if the status was already read, so a failure while reading the
			// body reports -1.
			code = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Called outside the try, so an exception thrown by the handler reaches the caller.
		if (request.getmNetResponseHandler() != null) {
			request.getmNetResponseHandler().onHandle(code, body);
		}
	}
}
