/*
 * Builder style: the constructor holds the context, data bus and callback, the setters add
 * re-registration, token and loading options, and execute() sends the request. The parameters are
 * built inside getJsonObject(), when HttpClient asks for them, so they reflect the fields at that
 * moment. On success a non-empty device id from the answer replaces the stored one before
 * onSuccess(); a failure goes straight to onFail().
 */
package com.netease.epay.sdk.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Registers the device for the session of the data bus (device_regist.htm): the device id and
 * fingerprint go with the session; a re-registration after an account change also carries the
 * new epay token and the salted device id. The answer's device id becomes the SDK's.
 */
public class RegisterDeviceRequest {
    private final Context context;
    private final CustomerDataBus bus;
    private final RegisterCallback callback;
    /**
     * Sent as "isForceSyncLowSdkCfg"; the three-argument constructor passes false.
     */
    private final boolean forceSyncLowSdkCfg;
    /**
     * Takes effect only when the context is a FragmentActivity.
     */
    private boolean needLoading = true;
    private boolean reRegister;
    /**
     * Used only with reRegister, appended to the device id before hashing.
     */
    private String salt;
    private String epayToken;

    /**
     * Both methods are called without a null check, so the callback must not be null.
     */
    public interface RegisterCallback {
        void onSuccess();

        void onFail(NewBaseResponse response);
    }

    public static class RegisterResult {
        public String deviceId;
    }

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterCallback callback) {
        this(context, bus, callback, false);
    }

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterCallback callback, boolean forceSyncLowSdkCfg) {
        this.context = context;
        this.bus = bus;
        this.callback = callback;
        this.forceSyncLowSdkCfg = forceSyncLowSdkCfg;
    }

    /**
     * The salt matters only when reRegister is true.
     */
    public RegisterDeviceRequest setReRegister(boolean reRegister, String salt) {
        this.reRegister = reRegister;
        this.salt = salt;
        return this;
    }

    public RegisterDeviceRequest setEpayToken(String epayToken) {
        this.epayToken = epayToken;
        return this;
    }

    public RegisterDeviceRequest setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
        return this;
    }

    public void execute() {
        // With needLoading false or a non-activity context (e.g. the application context)
        // HttpClient gets a null activity.
        FragmentActivity activity = needLoading && context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("device_regist.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                JSONObject json = new JsonBuilder().bus(bus).build();
                // The same id feeds both "deviceId" and the salted hash, so the two always match.
                String deviceId = DevIdWrap.getUUID(context);
                LogicUtil.jsonPut(json, "deviceId", deviceId);
                LogicUtil.jsonPut(json, "deviceFingerprint", BaseData.getNewFp(context, false));
                LogicUtil.jsonPut(json, "isForceSyncLowSdkCfg", forceSyncLowSdkCfg);
                if (reRegister) {
                    LogicUtil.jsonPut(json, "reRegister", true);
                    // E.g. id "abc" with salt "x" is hashed as "abcx"; a null salt is appended as
                    // the text "null".
                    LogicUtil.jsonPut(json, "saltDeviceId", DigestUtil.getMD5(deviceId + salt));
                }
                // A null or empty token is left out of the request.
                if (!TextUtils.isEmpty(epayToken)) {
                    LogicUtil.jsonPut(json, "epayToken", epayToken);
                }
                return json;
            }
        }, false, activity, new NetCallback<RegisterResult>() {
            @Override
            public void success(FragmentActivity fa, RegisterResult result) {
                // An empty or missing id keeps the stored one, but onSuccess() is still called.
                if (result != null && !TextUtils.isEmpty(result.deviceId)) {
                    DevIdWrap.refreshUUID(context, result.deviceId);
                }
                callback.onSuccess();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true after passing the response to onFail() reports the failure as
                // handled here.
                callback.onFail(response);
                return true;
            }
        }, 0);
    }
}
