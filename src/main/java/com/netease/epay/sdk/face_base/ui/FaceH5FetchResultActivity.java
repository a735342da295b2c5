/*
 * Asks the server for the H5 face-verification result once the web step is done, and reports the
 * outcome to the faceH5 controller. On success it sets the controller's fetch flag before closing,
 * so the controller's deal finishes the flow instead of opening this screen again.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;

public class FaceH5FetchResultActivity extends SdkActivity {
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        fetchFaceResult();
    }

    private void fetchFaceResult() {
        FaceH5Controller controller = getFaceController();
        // The controller's uuid and verifyId go out as uuid and orderNo. verifyId holds the
        // orderNo returned by the identity upload.
        WebankBiz.fetchFaceResult(this, controller.getDataForFace(), controller.uuid, controller.verifyId, new NetCallback<FetchFaceResultResp>() {
            @Override
            public void success(FragmentActivity context, FetchFaceResultResp result) {
                // The flag must be set before closeFaceController. Otherwise FaceH5Controller.deal
                // would see an unfetched success and launch this activity again.
                controller.isFaceFetchSuccess = true;
                closeFaceController("000000", context.getResources().getString(R.string.epaysdk_face_succ));
            }

            @Override
            public void onUnhandledFail(FragmentActivity context, NewBaseResponse data) {
                closeFaceController(data.retcode, data.retdesc);
            }

        });
    }


    /**
     * Returns null once no faceH5 controller is routed; closeFaceController checks for this.
     */
    private FaceH5Controller getFaceController() {
        return (FaceH5Controller) ControllerRouter.getController("faceH5");
    }


    protected void closeFaceController(String code, String msg) {
        finish();
        FaceH5Controller controller = getFaceController();
        if (controller != null) {
            // This activity goes into the event only for the success code "000000", and the
            // controller's success toast uses the event's activity. Failures send null.
            controller.deal(new BaseEvent(code, msg, "000000".equals(code) ? this : null));
        }
    }
}
