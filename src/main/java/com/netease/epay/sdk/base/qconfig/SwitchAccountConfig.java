package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/** The account switch settings from the remote config "NEPSwitchAccountConfig": the URS password help page. */
public class SwitchAccountConfig implements IConfigFromJson {
    private String mailUrl;

    public static SwitchAccountConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEPSwitchAccountConfig", new SwitchAccountConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        mailUrl = jsonObject.optString("mailUrl", null);
        return this;
    }

    public String getMailUrl() {
        return mailUrl;
    }
}
