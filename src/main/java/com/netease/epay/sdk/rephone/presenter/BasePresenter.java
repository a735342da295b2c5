/*
 * Shared base for the phone-change presenters. Each presenter holds its screen and posts requests
 * through HttpClient, using that screen as the host. Server failure text is shown as a toast.
 * sendPhoneAuthCode is the common SMS-code request that the bind step builds on, and detach drops
 * the screen reference.
 */
package com.netease.epay.sdk.rephone.presenter;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.PresenterActivity;

import org.json.JSONObject;

public abstract class BasePresenter<T extends PresenterActivity> {
    T activity;

    BasePresenter(T activity) {
        this.activity = activity;
    }

    /**
     * A null response shows nothing; otherwise the server's retdesc text is toasted on the held
     * screen.
     */
    void showFailure(NewBaseResponse response) {
        if (response != null) {
            activity.showToast(response.retdesc);
        }
    }

    public void detach() {
        activity = null;
    }

    void post(String url, JSONObject jsonObject, INetCallback callback) {
        HttpClient.startRequest(url, jsonObject, false, activity, callback, true);
    }

    public void sendPhoneAuthCode(String phoneNo, NetCallback callback) {
        JSONObject jsonObject = new JsonBuilder().build();
        // The sendType tags the code as one sent for the protected-phone change, the same business
        // type the other requests use.
        LogicUtil.jsonPut(jsonObject, "sendType", "modifyProtectPhone");
        LogicUtil.jsonPut(jsonObject, "phoneNo", phoneNo);
        post("send_phone_auth_code.htm", jsonObject, callback);
    }
}
