/*
 * Handles the H5 variant of the transparent face step: camera permission, agreement consent, then
 * the identity upload that returns the verification page URL. After the base class supplies the
 * name, go2FaceActivity uploads at once when there is no agreement. Otherwise it shows the
 * agreement dialog if the camera is already allowed, or asks for the camera first. A successful
 * upload stores verifyId on the controller, opens the URL in WebViewActivity and finishes this
 * activity. Denial, cancel or refusal closes the flow through closeFaceController.
 */
package com.netease.epay.sdk.face_base.ui;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IOuterDaService;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import org.json.JSONObject;

/**
 * H5人脸识别的透明activity，处理相机权限和协议确认
 */
public class FaceH5TransparentActivity extends BaseFaceTransparentActivity {
    @Override
    public BaseFaceController getFaceController() {
        // Uses the same faceH5 route key as FaceH5FetchResultActivity, so both work on one
        // controller.
        return (BaseFaceController) ControllerRouter.getController("faceH5");
    }

    private static final int REQ_CODE_FACE = 10;//摄像头权限

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        if (REQ_CODE_FACE == requestCode) {
            // A granted camera request leads straight to the upload, without showing the agreement
            // dialog.
            uploadIndifityInfo(this);
        }
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String permissionDesc) {
        super.onSDKPermissionDenied(requestCode, permissionDesc);
        // The denial is recorded as an event with error code EP0208 before the flow closes with
        // FC0102.
        Watch.Builder builder = new SWBuilder();
        builder.action("face_permission_denied")
                .errorCode("EP0208")
                .errorDes(getString(R.string.epaysdk_permission_open_camera_denied));
        PacManHelper.eat(builder.build());

        closeFaceController("FC0102", getString(R.string.epaysdk_permission_open_camera_denied));
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        // Cancelling the permission step ends the flow with FC0000, the same code used when the
        // agreement dialog's left button is pressed.
        closeFaceController("FC0000", "用户手动退出该业务");
    }


    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected String getSDKPermissionDesc(String permissionDesc) {
        // Adds the agreement text after the permission description, joined by a full-width comma.
        // Example: description D with no agreement gives D followed by the comma and nothing more.
        return String.format("%s，%s", permissionDesc, getDialogMessage());
    }

    @Override
    protected String getSDKPermissionDescLeftBtn() {
        return getString(R.string.epaysdk_permission_open_camera_left_button);
    }

    @Override
    protected String getSDKPermissionDescRightBtn() {
        return getString(R.string.epaysdk_permission_open_camera_right_button);
    }

    @Override
    protected void go2FaceActivity(String trueName) {
        // Without a usable agreement there is nothing to confirm, so the upload starts even before
        // any camera permission check.
        if (!hasAgreementInfo()) {
            uploadIndifityInfo(this);
            return;
        }

        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            showAgreementDialog();
        } else {
            requestSDKPermission(REQ_CODE_FACE, Manifest.permission.CAMERA);
        }
    }

    private boolean hasAgreementInfo() {
        // An agreement counts only when it exists and has both a non-empty address and a non-empty
        // title.
        return agreementInfo != null && !TextUtils.isEmpty(agreementInfo.agreementAddress) && !TextUtils.isEmpty(agreementInfo.agreementTitle);
    }

    private String getDialogMessage() {
        if (!hasAgreementInfo())
            return "";
        String msgFormat = "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">《%s》</a>";
        // Keeps title marks from doubling. Example: title X gives a link that reads 《X》, while a
        // title that already contains 《 is used as it is.
        if (agreementInfo.agreementTitle.contains("《")) {
            msgFormat = "为了更好地保障您的合法权益，请您阅读并同意<a href=\"%s\">%s</a>";
        }

        return String.format(msgFormat, agreementInfo.agreementAddress, agreementInfo.agreementTitle);
    }

    private void showAgreementDialog() {
        // The right button means consent and starts the upload; the left button ends the flow with
        // FC0000.
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void leftClick() {
                closeFaceController("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                uploadIndifityInfo(FaceH5TransparentActivity.this);
            }

            @Override
            public String getMsg() {
                return getDialogMessage();
            }

            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_permission_open_camera_left_button);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_permission_open_camera_right_button);
            }
        }), FaceH5TransparentActivity.this);
    }

    private void uploadIndifityInfo(final FragmentActivity context) {
        // The order id comes from the current bus and is sent as orderId in the upload.
        String orderNo = BaseData.getBus().orderId;
        final BaseFaceController controller = getFaceController();
        JSONObject data = controller.getDataForFace();
        // faceVerifyTermType "h5" is added to the shared face body before uploadIdentity adds its
        // own fields.
        LogicUtil.jsonPut(data, "faceVerifyTermType", "h5");
        WebankBiz.uploadIdentity(context, data, controller.getBizType(), orderNo, new NetCallback<UploadIndifityResp>() {
            @Override
            public void success(FragmentActivity activity, UploadIndifityResp result) {
                // The returned orderNo becomes the controller's verifyId.
                // FaceH5FetchResultActivity later sends it as orderNo, and deal returns it to the
                // caller.
                controller.verifyId = result.orderNo;

                WebViewActivity.launch(context, result.faceUrl, null, true, null, true, null, true);

                // In plugin mode the outcome is reported against the order id, with "1" for
                // success here and "0" on failure below.
                if (ControllerRouter.supportPluginMode()) {
                    ApiProxyManager.get()
                            .visit(IOuterDaService.class)
                            .trackEvent(
                                    "1060300219", BaseData.getBus().orderId, "1");
                }

                // This activity finishes once the page is launched; it has no further part in the
                // flow.
                finish();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse data) {
                // The failure message closes the flow only when dismissed, while the tracking
                // event below is sent right away.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(data.retcode, data.retdesc,
                        new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        }), FaceH5TransparentActivity.this);

                if (ControllerRouter.supportPluginMode()) {
                    ApiProxyManager.get()
                            .visit(IOuterDaService.class)
                            .trackEvent(
                                    "1060300219", BaseData.getBus().orderId, "0");
                }
            }
        });
    }
}
