package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** A web pay page's result: success when its code is "000000". */
public class PayResultBaseMsg extends BaseMsg {

    public PayResultBaseMsg(JSONObject json) {
        super(json);
    }

    public boolean isPaySuccess() {
        return isSuccess();
    }
}
