package com.netease.ntunisdk.httpdns.anycast;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;

import org.json.JSONObject;

/**
 * The httpdns server list by area ({"mainland":[...],"oversea":[...]}), fetched once from the
 * configured httpdns_url and kept until the network changes.
 */
public final class AnyCastProxy {
	private static final AnyCastProxy INSTANCE = new AnyCastProxy();
	private volatile String mConfigContent;

	public static AnyCastProxy getInstance() {
		return INSTANCE;
	}

	public synchronized void start() {
		String url = HttpDNSProxy.getInstance().getHttpdnsUrl();
		if (mConfigContent != null || url == null) {
			return;
		}
		NetRequest request = new NetRequest(url, "GET", null, null);
		request.setmNetResponseHandler(new NetResponseHandler() {
			@Override
			public void onHandle(int code, String msg) {
				try {
					if (200 == code && new JSONObject(msg).length() > 0) {
						mConfigContent = msg;
					}
				} catch (Exception ignored) {
					// A body that is not JSON leaves the list empty; the next start asks again.
				}
			}
		});
		NetProxy.getInstance().sendRequest(request);
	}

	public String getConfigContent() {
		return mConfigContent;
	}

	public void reset() {
		mConfigContent = null;
	}
}
