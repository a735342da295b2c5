/*
 * Voice-call version of SmsCodeSender: it keeps the base constructor, send callback and submit
 * flow. It requests smsType MOBILE_VVC without businessType, shows the free-call text as both the
 * sending and the sent hint, and wraps the code under phoneVVCValidItem.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class VoiceCodeSender extends SmsCodeSender {
    public VoiceCodeSender(VerifySmsDialog fragment) {
        super(fragment);
    }

    @Override
    public String getCodeLabel() {
        return fragment.getString(R.string.epaysdk_voice_verify_code);
    }

    @Override
    protected JSONObject buildSendParams() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "smsType", "MOBILE_VVC");
        return json;
    }

    @Override
    String getSendingHint() {
        return fragment.getString(R.string.epaysdk_ne_freephone_call_xx, mobile);
    }

    @Override
    String getSentHint() {
        return fragment.getString(R.string.epaysdk_ne_freephone_call_xx, mobile);
    }

    @SneakyThrows
    @Override
    protected JSONObject buildVerifyParams(String codeString) {
        JSONObject json = new JSONObject();
        JSONObject item = new JSONObject();
        item.putOpt("validContent", codeString);
        // The inherited submitCode still adds uuid and businessType to this object when they are
        // non-empty.
        json.putOpt("phoneVVCValidItem", item);
        return json;
    }
}
