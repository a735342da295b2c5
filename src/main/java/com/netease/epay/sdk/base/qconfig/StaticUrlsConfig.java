package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Page addresses from the remote config "epaysdk_static_urls", by name.
 */
public class StaticUrlsConfig implements IConfigFromJson {
    private JSONObject urls;

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        urls = jsonObject;
        return this;
    }

    /** The address configured under the name, or the default given. */
    public String queryUrl(String name, String defaultUrl) {
        String url = urls == null ? null : urls.optString(name, null);
        return url == null || url.isEmpty() ? defaultUrl : url;
    }
}
