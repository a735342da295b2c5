package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** status 1: closing the page asks first, with the title given. */
public class SetPageClosePromptMsg extends BaseMsg {
    public int status;
    public String title;

    public SetPageClosePromptMsg(JSONObject json) {
        super(json);
        if (json != null) {
            status = json.optInt("status");
            title = json.optString("title", null);
        }
    }
}
