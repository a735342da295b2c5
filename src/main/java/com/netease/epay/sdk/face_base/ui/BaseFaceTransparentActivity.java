/*
 * Base for a transparent screen that gathers what face recognition needs before a subclass starts
 * it. On creation it requests the face-detection main config, copies the result into protected
 * fields, then gets the real name either from the controller (unidentified case) or from the
 * identity-info request, and passes it to go2FaceActivity. Any failure shows a message dialog
 * whose dismissal calls closeFaceController, which finishes this activity and reports the code and
 * message to the controller as a BaseEvent. A missing real name instead offers a two-button dialog
 * that can route to adding a card.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 人脸识别透明activity的基类，获取配置和实名信息后进入人脸识别
 */
public abstract class BaseFaceTransparentActivity extends SdkActivity {
    /**
     * May return null; getMainInfo and closeFaceController check for that before using it.
     */
    public abstract BaseFaceController getFaceController();

    protected abstract void go2FaceActivity(String trueName);

    /**
     * These fields are filled from the config response before goNext runs, so subclasses can read
     * them inside go2FaceActivity.
     */
    protected FaceMain.AgreementInfo agreementInfo;
    protected String suggestChannel;
    protected String livenessSeq;
    protected String livenessLevel;
    protected String hackThreshold;
    protected String detectTimeout;
    protected String checkType;


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Starts the chain config request, then identity lookup, then go2FaceActivity; nothing
        // else on this screen is shown until it ends.
        getMainInfo();
    }


    private void getMainInfo() {
        JSONObject data = new JsonBuilder().build();
        BaseFaceController faceController = getFaceController();
        if (faceController != null) {
            // The biz type is sent only when a controller exists; otherwise the request carries
            // just the base JSON.
            LogicUtil.jsonPut(data, "faceDetectBizType", faceController.getBizType());
        }
        HttpClient.startRequest("faceDetect_main_config.data", data, false, this, new NetCallback<FaceMain>() {
            @Override
            public void success(FragmentActivity context, FaceMain result) {
                suggestChannel = result.suggestChannel;
                livenessSeq = result.livenessSeq;
                livenessLevel = result.livenessLevel;
                hackThreshold = result.hackThreshold;
                detectTimeout = result.detectTimeout;
                checkType = result.checkType;
                agreementInfo = result.agreementInfo;

                // Called only after every field above is set, so the face screen never sees values
                // left over from before this request.
                goNext();
            }

            @Override
            public void onUnhandledFail(FragmentActivity context, NewBaseResponse response) {
                // Dismissing the dialog closes the flow with the server's retcode and retdesc.
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                        new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        }), BaseFaceTransparentActivity.this);
            }
        }, !AppUtils.isEpayApp(this));
    }

    private void goNext() {
        BaseFaceController controller = getFaceController();

        if (controller.checkUnidentified()) {//如果是未认证身份证，则跳过get_identity_info接口
            // The name comes from the controller itself, so no server lookup is made for this
            // case.
            go2FaceActivity(controller.trueName);
            return;
        }

        HttpClient.startRequest("get_identity_info.htm", controller.getDataForFace(), false, this, new NetCallback<IdentityData>() {
            @Override
            public void success(FragmentActivity context, IdentityData identityData) {
                // Set to null when no identity info is returned, so a name from an earlier flow is
                // not kept.
                BaseData.userName = identityData.identityInfo != null ? identityData.identityInfo.trueName : null;

                BaseData.identityInfo = identityData.identityInfo;//将实名信息放到BaseData

                // An empty name counts as missing and is turned into a local FC0104 failure, which
                // reuses the add-card dialog below.
                if (identityData.identityInfo != null && !TextUtils.isEmpty(identityData.identityInfo.trueName)) {
                    go2FaceActivity(identityData.identityInfo.trueName);
                } else {
                    parseFailureBySelf(new NewBaseResponse("FC0104", getNonIdentityTip()));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse data) {
                final String code = data.retcode;
                final String msg = data.retdesc;
                // Only FC0104 (no real name) gets the two-button choice: left closes the flow with
                // this code, right opens the card flow.
                if ("FC0104".equals(data.retcode)) {
                    TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getCode() {
                            return code;
                        }

                        @Override
                        public void leftClick() {
                            closeFaceController(code, msg);
                        }

                        @Override
                        public void rightClick() {
                            goAddCard();
                        }

                        @Override
                        public String getMsg() {
                            return msg;
                        }

                        @Override
                        public String getRight() {
                            return getString(R.string.epaysdk_need_add_card);
                        }
                    });
                    twoButtonMessageFragment.show(getSupportFragmentManager(), "TwoButtonMessageFragment");
                    // Returning true in both branches means this callback handles every failure
                    // itself.
                    return true;
                }
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, msg,
                        new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        }), BaseFaceTransparentActivity.this);
                return true;
            }

        });

    }

    private void goAddCard() {
        // Whatever the card flow returns, the face flow is then closed with FC0104 and the card
        // result's message.
        ControllerRouter.route("card", BaseFaceTransparentActivity.this, ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                closeFaceController("FC0104", result.msg);
            }
        });
    }

    /**
     * Prefers the "msg" of the JSON config NEPFaceNoneIdentityConfig; for example {"msg":"X"}
     * gives "X", while a missing key, an empty value or unparsable JSON falls back to the
     * epaysdk_none_identity string.
     */
    private String getNonIdentityTip() {
        String msg = null;
        String faceNoneIdentityConfig = ConfigQuery.getInstance().query("NEPFaceNoneIdentityConfig");

        if (!TextUtils.isEmpty(faceNoneIdentityConfig)) {
            try {
                JSONObject object = new JSONObject(faceNoneIdentityConfig);
                // optString gives an empty string for a missing key, which the check below then
                // replaces with the default.
                msg = object.optString("msg");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0202_P");
            }
        }
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.epaysdk_none_identity);
        }

        return msg;
    }


    protected void closeFaceController(String code, String msg) {
        // The activity is finished before the result goes to the controller, so this transparent
        // screen is already closing when the controller acts on the event.
        finish();
        BaseFaceController controller = getFaceController();
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, null));
        }
    }
}
