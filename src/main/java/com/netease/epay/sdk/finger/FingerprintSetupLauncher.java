package com.netease.epay.sdk.finger;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * After the pay password: a fingerprint makes this device's token, which the server then takes
 * as the fingerprint pay of the account.
 */
class FingerprintSetupLauncher {
    static void launch(final FragmentActivity activity) {
        final FingerPrintHelper helper = new FingerPrintHelper(activity.getApplicationContext());
        helper.setPurpose(FingerPrintHelper.PURPOSE_SET);
        helper.setCallback(new FingerPrintHelper.SimpleAuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(String token) {
                JSONObject json = new JsonBuilder().build();
                LogicUtil.jsonPut(json, "fingerprintToken", token);
                HttpClient.startRequest("open_fingerprint_pay.htm", json, false, activity, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity act, Object result) {
                        finish(activity, "000000", null);
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                        FingerPrintHelper.deleteToken(activity);
                        finish(activity, response.retcode, response.retdesc);
                    }
                });
            }

            @Override
            public void onAuthenticationFail(boolean tooManyAttempts) {
                helper.stopAuthenticate();
                finish(activity, "-107", "指纹相关操作失败");
            }
        });
        if (!helper.authenticate()) {
            finish(activity, "-107", "指纹相关操作失败");
        }
    }

    private static void finish(FragmentActivity activity, String code, String msg) {
        FingerController controller = ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerprintEvent(code, msg));
        }
        LogicUtil.finishActivity(activity);
    }
}
