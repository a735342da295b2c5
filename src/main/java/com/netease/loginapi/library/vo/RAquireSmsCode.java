package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** Answer to an SMS code request; a refusal may carry the unlock code to send by SMS. */
public class RAquireSmsCode extends URSBaseResponse {
    private SmsUnlockCode unlockCode;

    @Override
    protected void readData(JSONObject json) {
        if (json.has("unlock_code")) {
            unlockCode = new SmsUnlockCode(json.optString("unlock_code"), json.optString("number"));
        }
    }

    @Override
    public Object getExposedData(boolean success) {
        return success ? null : unlockCode;
    }
}
