/*
 * Reads the call's content beside the base code and message.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** Text the page hands over. */
public class SetClipboardMsg extends BaseMsg {
    public String content;

    public SetClipboardMsg(JSONObject json) {
        super(json);
        // A null call or an absent key leaves content null, not empty.
        content = json == null ? null : json.optString("content", null);
    }
}
