/*
 * Drives the plain SMS flow for a verification-code page. It reads the phone number and the
 * optional uuid, title and business type from the page's argument bundle. It asks the server to
 * send a code, then wraps the typed code into the validation body the page sends. The page calls
 * sendSms and submitCode through SmsCodeActions, and the send result comes back through
 * sendCallback, which updates the page only while it is attached.
 */
package com.netease.epay.sdk.sms;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class SmsCodeSender implements VerifySmsDialog.SmsCodeActions {
    VerifySmsDialog fragment;
    protected String mobile;
    private String title; // 标题
    private String uuid;
    private String businessType;

    /**
     * Requires the page's arguments to be set already, as newInstance does; mobile is read
     * unconditionally, while uuid, title and businessType stay null when their key is absent.
     */
    public SmsCodeSender(VerifySmsDialog fragment) {
        this.fragment = fragment;
        mobile = fragment.getArguments().getString("mobile");
        if (fragment.getArguments().containsKey("uuid")) {
            uuid = (String) fragment.getArguments().get("uuid");
        }
        if (fragment.getArguments().containsKey("title")) {
            title = (String) fragment.getArguments().get("title");
        }
        if (fragment.getArguments().containsKey("businessType")) {
            businessType = (String) fragment.getArguments().get("businessType");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCodeLabel() {
        return fragment.getString(R.string.epaysdk_sms_verify_code);
    }

    /**
     * Starts from the JsonBuilder base object and marks the request as a mobile SMS; businessType
     * is added only when non-empty, so an empty string is dropped just like null.
     */
    protected JSONObject buildSendParams() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "smsType", "MOBILE_SMS");
        if (!TextUtils.isEmpty(businessType)) {
            LogicUtil.jsonPut(json, "businessType", businessType);
        }
        return json;
    }

    String getSendingHint() {
        return fragment.getString(R.string.epaysdk_vcode_will_wend2_) + mobile;
    }

    String getSentHint() {
        return fragment.getString(R.string.epaysdk_vcode_sent2_phone_) + mobile;
    }

    @Override
    public void sendSms() {
        HttpClient.startRequest("send_auth_code.htm", buildSendParams(), false, fragment.getActivity(), sendCallback);
    }

    @Override
    public void submitCode(String codeString) {
        try {
            // uuid and businessType are added here rather than in buildVerifyParams, so an
            // override of that method still gets them; any failure, a JSON error included, is
            // reported under EP0607 and nothing is sent.
            JSONObject params = buildVerifyParams(codeString);
            if (!TextUtils.isEmpty(uuid)) {
                params.put("uuid", uuid);
            }
            if (!TextUtils.isEmpty(businessType)) {
                params.put("businessType", businessType);
            }
            fragment.sendValidate(params);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0607");
        }
    }

    /**
     * SneakyThrows lets the checked JSONException from putOpt escape without a throws clause; the
     * code ends up at protectSmsValidItem.validContent.
     */
    @SneakyThrows
    protected JSONObject buildVerifyParams(String codeString) {
        JSONObject json = new JSONObject();
        JSONObject item = new JSONObject();
        item.putOpt("validContent", codeString);
        json.putOpt("protectSmsValidItem", item);
        return json;
    }

    private NetCallback<SmsCode> sendCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode response) {
            // A fragment no longer on its page (closed before the answer came) gets no UI update.
            if (fragment != null && fragment.isAdded()) {
                // showInput true raises the keyboard and keepWaiting true leaves the send
                // countdown running.
                fragment.showCodeHint(SmsCodeSender.this.getCodeLabel(), SmsCodeSender.this.getSentHint(), true, true);
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failureResponse) {
            if (fragment != null && fragment.isAdded()) {
                // On failure the hint goes back to the "will send to" text and the countdown is
                // reset; it returns false while the page is shown and true once it is detached.
                fragment.showCodeHint(SmsCodeSender.this.getCodeLabel(), SmsCodeSender.this.getSendingHint(), false, false);
                return false;
            }
            return true;
        }
    };
}
