/*
 * Builds the request bodies for sending and for checking a risk-control SMS on a quick payment.
 * Both builders use the same "QUICK_PAY_RISK_SMS" type. The quick-pay ID is read from the dialog's
 * arguments at construction and used when sending. The two builders are the SmsCodeSender
 * overrides.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class QuickPayRiskSmsPresenter extends SmsCodeSender {
    private String quickPayId;

    private final String riskSmsType = "QUICK_PAY_RISK_SMS";

    public QuickPayRiskSmsPresenter(VerifySmsDialog view) {
        super(view);
        // The dialog must carry arguments, or this line throws. A missing "quickPayId" leaves the
        // field null.
        quickPayId = view.getArguments().getString("quickPayId");
    }

    @Override
    protected JSONObject buildSendParams() {
        JSONObject reqParam = new JsonBuilder().build();
        LogicUtil.jsonPut(reqParam, "smsType", riskSmsType);
        LogicUtil.jsonPut(reqParam, "quickPayId", quickPayId);
        return reqParam;
    }

    @Override
    protected JSONObject buildVerifyParams(String smsCode) {
        try {
            JSONObject protectSmsValidItem = new JSONObject();
            // putOpt skips a null value, so a null smsCode leaves out the validContent key.
            protectSmsValidItem.putOpt("validContent", smsCode);
            protectSmsValidItem.putOpt("type", riskSmsType);
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("protectSmsValidItem", protectSmsValidItem);
            return jsonObject;
        } catch (Throwable throwable
        ) {
            // putOpt can throw the checked JSONException. It is rethrown as it is, without being
            // wrapped or declared.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
