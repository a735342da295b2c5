/*
 * Carries SMS verification options from the controller JSON into the Bundle that starts
 * VerifySmsActivity. It also ends the flow. Activities look it up as "verifySms" and report
 * results to deal. deal finishes the activity attached to the event, then either exits the SDK or
 * passes the code and message to the callback.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

public class VerifySmsController extends BaseController {
    private String uuid;
    private String title;
    private String tips;
    private boolean voice;
    private boolean cbgCombinePay;     // 没有手机号的时候是否转到补卡页面
    private boolean fullPage;

    private String quickPayId;
    private String mobile;
    private String businessType;

    public VerifySmsController(JSONObject paramInfo, ControllerCallback callback) {
        super(paramInfo, callback);
        uuid = paramInfo.optString("uuid");
        // Absent title and tips stay null. uuid, mobile and quickPayId fall back to the empty
        // string from optString, and businessType defaults explicitly to "".
        title = paramInfo.optString("title", null);
        tips = paramInfo.optString("tips", null);
        voice = paramInfo.optBoolean("isVoice", false);
        cbgCombinePay = paramInfo.optBoolean("isCbgCombinePay", false);
        fullPage = paramInfo.optBoolean("isFullPage", false);
        mobile = paramInfo.optString("mobile");
        // An absent quickPayId becomes an empty string. VerifySmsActivity treats that like no ID
        // and fetches the account info instead.
        quickPayId = paramInfo.optString("quickPayId");
        businessType = paramInfo.optString("businessType", "");
    }

    @Override
    public void start(Context activity) {
        // The keys match the extra names VerifySmsActivity reads from its intent.
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("title", title);
        bundle.putString("tips", tips);
        bundle.putBoolean("isVoice", voice);
        bundle.putBoolean("isCbgCombinePay", cbgCombinePay);
        bundle.putBoolean("isFullPage", fullPage);
        bundle.putString("mobile", mobile);
        bundle.putString("quickPayId", quickPayId);
        bundle.putString("businessType", businessType);
        JumpUtil.go2Activity(activity, VerifySmsActivity.class, bundle);
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        FragmentActivity activity = baseEvent.activity;
        // Finishes the activity only when the event carries one that is not already finishing.
        // NoSmsCbgActivity's cancel event, for example, has none.
        if (activity != null && !activity.isFinishing()) {
            baseEvent.activity.finish();
        }
        // Without a callback, the SDK exits with the whole event. Otherwise only the code and
        // message reach the callback.
        if (callback == null) {
            exitSDK(baseEvent);
        } else {
            exitByCallBack(new ControllerResult(baseEvent.code, baseEvent.msg));
        }
    }
}
