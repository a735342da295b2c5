/*
 * Message built from a JSON object that takes its bank id from the availableAppBankId field; a
 * null object leaves the id null.
 */
package app.pay;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class AvailableBankMsg extends BaseMsg {
    public String appBankId;

    public AvailableBankMsg(JSONObject jsonObject) {
        if (jsonObject != null) {
            appBankId = jsonObject.optString("availableAppBankId");
        }
    }
}
