package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** The install's settings from the service (its id and key); saved into the product's config. */
public class SdkConfig extends URSBaseResponse {
    public String id;
    public String key;

    @Override
    protected void readData(JSONObject json) {
        id = json.optString("id");
        key = json.optString("key");
    }

    public void saveTo(NEConfig config) {
        if (!TextUtils.isEmpty(id)) {
            config.setId(id);
        }
        if (!TextUtils.isEmpty(key)) {
            config.setKey(key);
        }
    }
}
