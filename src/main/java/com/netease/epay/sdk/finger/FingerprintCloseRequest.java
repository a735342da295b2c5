/*
 * Asks the server to turn off fingerprint pay, with no extra parameters, and reports the outcome
 * to the "finger" controller as a FingerprintEvent. On success on API 23 and above, it also
 * deletes the locally stored fingerprint token.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

class FingerprintCloseRequest {

    public FingerprintCloseRequest() {

    }

    private NetCallback callback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            // activity is null when close was given a context that is not an SdkActivity, and then
            // the token is kept.
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerPrintHelper.deleteToken(activity);// 指纹支付关闭的情况下，清除key
            }

            // Success is reported with an empty code and a null message.
            notifyResult("", null);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failure) {
            notifyResult(failure.retcode, failure.retdesc);
            // Returning true marks the failure as handled here once its retcode and retdesc have
            // been forwarded.
            return true;
        }

        private void notifyResult(String code, String msg) {
            FingerController controller = ControllerRouter.getController("finger");
            if (controller != null) {
                controller.deal(new FingerprintEvent(code, msg));
            }
        }
    };

    public void close(Context context) {
        HttpClient.startRequest("close_fingerprint_pay.htm", new JsonBuilder().build(), false, context instanceof SdkActivity ? (SdkActivity) context : null, callback);
    }
}
