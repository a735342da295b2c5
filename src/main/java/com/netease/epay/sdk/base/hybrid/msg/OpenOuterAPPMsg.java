package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/** Another app to open by URL, or the backup page when it is not installed. */
public class OpenOuterAPPMsg extends BaseMsg {
    public String packageName;
    public String openURL;
    public String backupURL;

    public OpenOuterAPPMsg(JSONObject json) {
        super(json);
        if (json != null) {
            packageName = json.optString("packageName", null);
            openURL = json.optString("openURL", null);
            backupURL = json.optString("backupURL", null);
        }
    }
}
