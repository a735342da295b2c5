/*
 * Transparent activity that drives the type 4 (verify) and type 1 (set) flows, started through
 * launch with the state, type and uuid as intent extras. For verification, it picks fingerprint or
 * password based on the local state and a server query. For setup, it either asks the user to
 * enroll a fingerprint in system settings, or verifies the password and then launches setup.
 * Results go through notifyResult, which finishes the activity and hands a FingerprintEvent to the
 * registered "finger" controller.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintActivity extends SdkActivity {
    private String uuid;

    /**
     * Closing the message fragment reports its code and message straight back through
     * notifyResult.
     */
    private OnlyMessageFragment.IOnlyMessageCallback messageCallback = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String msg) {
            notifyResult(code, msg);
        }
    };

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // A missing extra reads as 0, which means "verify by password" for type 4 and "show the
        // system-settings hint" for type 1.
        int openFingerState = getIntent().getIntExtra("finger_flag", 0);
        int fingerType = getIntent().getIntExtra("finger_type", 0);
        uuid=getIntent().getStringExtra("finger_uuid");
        // Example: FingerController passes -1 below API 23 or when no token is stored, so -1 <= 0
        // routes to verifyPassword.
        if (fingerType == 4) {
            // 无可用指纹时改为验证密码
            if (openFingerState <= 0) {
                verifyPassword();
            } else {
                checkStatus();
            }
        } else if (fingerType == 1) {
            // 设置指纹
            if (openFingerState == 0) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("", "请在系统设置中完成指纹设置，以便在网易支付中使用指纹支付",
                                messageCallback)
                        , this);

            } else {
                // Password verification has to succeed before FingerprintSetupLauncher runs; a
                // failure reports its code and message.
                JSONObject verifyPwdJson = ControllerJsonBuilder.getVerifyPwdJson(1, 1, null);
                LogicUtil.jsonPut(verifyPwdJson,"verify_url_choose","");
                ControllerRouter.route("verifyPwd", this, verifyPwdJson,
                        new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                if (result.isSuccess) {
                                    FingerprintSetupLauncher.launch(FingerprintActivity.this);
                                } else {
                                    notifyResult(result.code, result.msg);
                                }
                            }
                        });
            }

        }
    }

    /**
     * Fingerprint verification is shown only when the server's permission object exists and allows
     * fingerprint pay; a missing object, a refusal or an unhandled failure all fall back to the
     * password.
     */
    private void checkStatus() {
        HttpClient.startRequest("query_fingerprint.htm", new JsonBuilder().build(), false, this, new NetCallback<FingerprintStatus>() {
            @Override
            public void success(FragmentActivity activity, FingerprintStatus result) {
                if (result.fingerprintPermissionDto != null && result.fingerprintPermissionDto.isCanUseFingerprintPay) {
                    FingerprintVerifyFragment fingerprintVerifyFragment = new FingerprintVerifyFragment();
                    fingerprintVerifyFragment.showIn(FingerprintActivity.this,uuid);
                } else {
                    verifyPassword();
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newResponse) {
                verifyPassword();
            }
        });
    }

    /**
     * The extra keys must match the ones read in onCreateSdkActivity.
     */
    public static void launch(Context context, int openFingerState, int fingerType, String uuid) {
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra("finger_flag", openFingerState);
        intent.putExtra("finger_type", fingerType);
        intent.putExtra("finger_uuid", uuid);
        context.startActivity(intent);
    }

    /**
     * Any password result, success or failure, is forwarded unchanged as code and message.
     */
    private void verifyPassword() {
        ControllerRouter.route("verifyPwd", this, ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                notifyResult(result.code, result.msg);
            }
        });
    }

    private void notifyResult(String code, String msg) {
        // The activity finishes first, so it closes even when no "finger" controller is
        // registered; in that case the result is dropped.
        finish();
        FingerController controller = ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerprintEvent(code, msg));
        }
    }
}
