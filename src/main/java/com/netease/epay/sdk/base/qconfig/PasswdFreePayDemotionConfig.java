/*
 * Reads two degradation switches from the remote config item NEPPasswdFreePayDemotionConfig, one
 * for paying without a password and one for opening that feature, each with its own tip text.
 * query() passes a fresh instance under that name to ConfigQuery.queryCfg, and json() fills the
 * fields.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Whether password-free pay (paying, and opening it) is degraded now, from the remote
 * config "NEPPasswdFreePayDemotionConfig".
 */
public class PasswdFreePayDemotionConfig implements IConfigFromJson {
    private boolean demotion;
    private String tips;
    private boolean openDemotion;
    private String openTips;

    public static PasswdFreePayDemotionConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEPPasswdFreePayDemotionConfig", new PasswdFreePayDemotionConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        // The JSON key freePayDemotion feeds the field demotion; an absent key reads as false, so
        // payment is not degraded.
        demotion = jsonObject.optBoolean("freePayDemotion");
        // Tips fall back to null, not an empty string, when their key is absent.
        tips = jsonObject.optString("freePayDemotionTips", null);
        openDemotion = jsonObject.optBoolean("openDemotion");
        openTips = jsonObject.optString("openDemotionTips", null);
        return this;
    }

    public boolean freePayDemotion() {
        return demotion;
    }

    public String getFreePayDemotionTips() {
        return tips;
    }

    /** Opening password-free pay is degraded now. */
    public boolean openDemotion() {
        return openDemotion;
    }

    public String getOpenDemotionTips() {
        return openTips;
    }
}
