package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** The bank's one-key add-card page's result: the card bound (quickPayId), or why it failed. */
public class OneKeyAddCardResult extends BaseMsg {
    public String quickPayId;
    public String errorDesc;

    public OneKeyAddCardResult(JSONObject json) {
        super(json);
        if (json != null) {
            quickPayId = json.optString("quickPayId", null);
            errorDesc = json.optString("errorDesc", message);
        }
    }
}
