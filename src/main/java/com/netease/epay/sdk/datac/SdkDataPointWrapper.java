/*
 * Builds one usage data point through chained setters. Category, label and eventId go straight
 * into the point, while attributes gather in a separate object that build() nests under "attrs".
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Builds one usage data point.
 */
public class SdkDataPointWrapper {
    private final JSONObject point = new JSONObject();
    private final JSONObject attrs = new JSONObject();

    public SdkDataPointWrapper category(String category) {
        LogicUtil.jsonPut(point, "category", category);
        return this;
    }

    public SdkDataPointWrapper label(String label) {
        LogicUtil.jsonPut(point, "label", label);
        return this;
    }

    public SdkDataPointWrapper eventId(String eventId) {
        LogicUtil.jsonPut(point, "eventId", eventId);
        return this;
    }

    public SdkDataPointWrapper appendAttrs(String key, String value) {
        LogicUtil.jsonPut(attrs, key, value);
        return this;
    }

    /**
     * Returns the wrapper's own point field, not a copy, so every call hands back the same
     * instance.
     */
    public JSONObject build() {
        LogicUtil.jsonPut(point, "attrs", attrs);
        return point;
    }
}
