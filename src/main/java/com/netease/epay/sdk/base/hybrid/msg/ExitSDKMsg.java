package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** The page ends the SDK with its result. */
public class ExitSDKMsg extends BaseMsg {
    public ExitSDKMsg(JSONObject json) {
        super(json);
    }
}
