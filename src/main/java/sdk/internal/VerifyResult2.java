/*
 * Verification outcome serialized as JSON for the page.
 */
package sdk.internal;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyResult2 {

    public String code;
    public String msg;
    public boolean status;
    public String verifyId;

    public VerifyResult2(String code, String msg, boolean status) {
        this.code = code;
        this.msg = msg;
        this.status = status;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", this.code);
            result.put("msg", this.msg);
            result.put("status", this.status);
            // verifyId is left out when null or empty. JSONObject.put with a null code or msg
            // removes that key, and if a put fails, the partly filled object is still returned.
            if(!TextUtils.isEmpty(verifyId)) {
                result.put("verifyId", this.verifyId);
            }
        } catch (JSONException e) {
            ExceptionUtil.printException(e, null);
        }
        return result;
    }
}
