/*
 * Reads four service-protection settings from the remote config item named
 * NEPDependencyGovernConfig. query() passes a fresh instance under that name to
 * ConfigQuery.queryCfg and returns what it gives, json() fills the fields, and callers read them
 * through the accessors.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Switches that turn off pages depending on outside services (URS login, the carrier's one-tap
 * number check, HKE verification), from the remote config "NEPDependencyGovernConfig".
 */
public class DependencyGovernConfig implements IConfigFromJson {
    private boolean ursLoginProtectedOpen;
    private boolean yidunQuickpassProtectedOpen;
    private boolean hkeVerifyProtectedOpen;
    private String hkeVerifyProtectedDesc;

    public static DependencyGovernConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEPDependencyGovernConfig", new DependencyGovernConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        // optBoolean gives false when the key is absent or not readable as a boolean, so a config
        // lacking a switch leaves that protection off.
        ursLoginProtectedOpen = jsonObject.optBoolean("ursLoginProtectedOpen");
        yidunQuickpassProtectedOpen = jsonObject.optBoolean("yidunQuickpassProtectedOpen");
        hkeVerifyProtectedOpen = jsonObject.optBoolean("hkeVerifyProtectedOpen");
        // The null fallback keeps an absent description null rather than an empty string.
        hkeVerifyProtectedDesc = jsonObject.optString("hkeVerifyProtectedDesc", null);
        return this;
    }

    public boolean ursLoginProtectedOpen() {
        return ursLoginProtectedOpen;
    }

    public boolean yidunQuickpassProtectedOpen() {
        return yidunQuickpassProtectedOpen;
    }

    public boolean hkeVerifyProtectedOpen() {
        return hkeVerifyProtectedOpen;
    }

    public String hkeVerifyProtectedDesc() {
        return hkeVerifyProtectedDesc;
    }
}
