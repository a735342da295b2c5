/*
 * Holds the Weibo app key and redirect URL for OAuth; a null or empty redirect falls back to the
 * Weibo default page, and validity depends only on the app key being non-empty.
 */
package com.netease.mpay.auth;

import android.text.TextUtils;

public class WeiboAuthConfig implements OAuthClientParam {
	public String appKey;
	public String redirectUrl;
	
	public WeiboAuthConfig(String weiboAppKey, String weiboRedirectUrl) {
		appKey = weiboAppKey;
		redirectUrl = TextUtils.isEmpty(weiboRedirectUrl) ? "https://api.weibo.com/oauth2/default.html" : weiboRedirectUrl;
	}
	
	@Override
	public boolean isValid() {
		return !TextUtils.isEmpty(appKey) ;
	}
}
