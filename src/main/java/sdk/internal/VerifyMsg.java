/*
 * Verification request read from page JSON. optString gives "" for missing keys, so the fields are
 * empty rather than null when JSON is given, and they stay null only when msg is null.
 * isRequestValid requires verifyMode and uuid.
 */
package sdk.internal;

import android.text.TextUtils;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class VerifyMsg extends BaseMsg {
    public String verifyMode;
    public String uuid;
    public String faceVerifyType;
    public String targetQuickPayId;
    public String targetMaskMobile;

    public VerifyMsg(JSONObject msg) {
        super(msg);

        if (msg != null) {
            this.verifyMode = msg.optString("verifyMode");
            this.uuid = msg.optString("uuid");
            this.faceVerifyType = msg.optString("faceVerifyType");
            this.targetQuickPayId = msg.optString("targetQuickPayId");
            this.targetMaskMobile = msg.optString("targetMaskMobile");
        }
    }

    public boolean isRequestValid() {
        return !TextUtils.isEmpty(verifyMode) && !TextUtils.isEmpty(uuid);
    }
}
