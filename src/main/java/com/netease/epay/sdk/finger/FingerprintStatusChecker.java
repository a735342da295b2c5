/*
 * Queries the server's fingerprint permission state and turns it into a FingerprintEvent carrying
 * canSet, canShow and opened flags for the "finger" controller. For type 3, the controller returns
 * those flags as JSON or as a 908 event. The stored context is used only to judge whether the open
 * option can be shown.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

class FingerprintStatusChecker {

    private Context context;

    public FingerprintStatusChecker(Context context) {
        this.context = context;
    }

    private NetCallback<FingerprintStatus> queryCallback = new NetCallback<FingerprintStatus>() {
        @Override
        public void success(FragmentActivity activity, FingerprintStatus result) {
            // no permission object: fingerprint pay is neither open nor can be set or shown
            if (result.fingerprintPermissionDto == null) {
                notifyResult("000000", null, false, false, false);
                return;
            }
            // canShow is true when fingerprint pay is open; otherwise it depends on the local
            // state, given whether the server allows setting it.
            boolean isCanShow = FingerController.canShowOpenFinger(context,
                    result.fingerprintPermissionDto.isOpenFingerprintPay,
                    result.fingerprintPermissionDto.isCanSetFingerprintPay);
            // "000000" with a null message marks success; the arguments follow notifyResult's
            // order of canSet, canShow, opened.
            notifyResult("000000", null,
                    result.fingerprintPermissionDto.isCanSetFingerprintPay,
                    isCanShow, result.fingerprintPermissionDto.isOpenFingerprintPay);
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newResponse) {
            // On failure the server's retcode and retdesc are passed on, with all three flags
            // false.
            notifyResult(newResponse.retcode, newResponse.retdesc, false, false, false);
        }

        private void notifyResult(String code, String msg, boolean isCanSet, boolean isCanShow, boolean isOpened) {
            FingerController controller = ControllerRouter.getController("finger");
            if (controller != null) {
                FingerprintEvent event = new FingerprintEvent(code, msg);
                event.canSet = isCanSet;
                event.canShow = isCanShow;
                event.opened = isOpened;
                controller.deal(event);
            }
        }
    };

    public void queryStatus() {
        // A null activity is passed, so the request is not tied to any screen.
        HttpClient.startRequest("query_fingerprint.htm", new JsonBuilder().build(), false, null, queryCallback);
    }
}
