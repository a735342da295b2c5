/*
 * Full-screen fragment that runs system fingerprint authentication. On success, it RSA-encrypts
 * the helper's string joined with the bus session id and posts it to the server. Every outcome
 * goes through finishWithResult. "000000" reports success and finishes the activity. Any other
 * non-empty code switches to password verification: the cancel button, the sensor failing to
 * start, too many attempts or a server rejection. An empty code, from the close button, is
 * reported directly. showIn must run before the view is created so the public key and uuid arrive
 * as arguments.
 */
package com.netease.epay.sdk.finger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintVerifyFragment extends SdkFragment implements FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    private String publicKey;
    private String uuid;
    private FingerPrintHelper fingerPrintHelper;
    /**
     * "-1000" is neither empty nor "000000", so pressing the right-hand text sends the user to
     * password verification.
     */
    private static String cancelCode = "-1000";

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_finger_verify, null);
        // Without arguments, publicKey and uuid stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            publicKey = bundle.getString("key");
            uuid = bundle.getString("uuid");
        }
        View tvRightText = view.findViewById(R.id.tvRightText);
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(cancelCode, null);
            }
        });
        FragmentTitleBar fragmentTitleBar = view.findViewById(R.id.ftb);
        fragmentTitleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty code makes finishWithResult report this exit directly, with no
                // password fallback.
                finishWithResult("", "用户手动退出该业务");
            }
        });

        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setCallback(this);
        fingerPrintHelper.setPurpose(FingerPrintHelper.PURPOSE_VERIFY);
        // If the sensor cannot start, the "-107" code immediately falls back to the password.
        if (!fingerPrintHelper.authenticate()) {
            finishWithResult("-107", "指纹相关操作失败");
        }

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    public void showIn(SdkActivity sdkActivity, String uuid) {
        Bundle bundle = new Bundle();
        // The public key is read from BaseData when the fragment is shown, not when it
        // authenticates.
        bundle.putString("key", BaseData.getPK());
        bundle.putString("uuid",uuid);
        setArguments(bundle);
        LogicUtil.showFragmentInActivity(this, sdkActivity);
    }

    @Override
    public void onAuthenticationFail(boolean tooManyAttempts) {
        // After too many attempts, a toast is shown and the fallback to the password runs 200 ms
        // later through UIDispatcher; a single failed attempt only blanks the tvFinger text and
        // keeps listening.
        if (tooManyAttempts) {
            ToastUtil.show(getActivity(), "指纹验证次数过多，请稍后再试");
            UIDispatcher.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    finishWithResult("-107", "指纹相关操作失败");
                }
            }, 200);

        } else {
            TextView tvFinger = getView().findViewById(R.id.tvFinger);
            tvFinger.setText("");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String mEncodeStr) {
        // 加密上传数据
        HttpClient.startRequest("security_validate.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus dataBus = ControllerRouter.getBusByCtrlKey("finger");
                JSONObject jsonObject = new JsonBuilder().bus(dataBus).build();
                JSONObject validItem = new JSONObject();
                // The encrypted content is the helper's string with the bus sessionId appended,
                // for example "abc" plus "s1" gives "abcs1" before encoding.
                LogicUtil.jsonPut(validItem, "validContent", RSA.encode(publicKey, mEncodeStr + dataBus.sessionId));
                LogicUtil.jsonPut(jsonObject, "fingerprintValidItem", validItem);
                LogicUtil.jsonPut(jsonObject, "encryptType", "RSA2");
                LogicUtil.jsonPut(jsonObject,"uuid",uuid);
                return jsonObject;
            }
        }, false, getActivity(), verifyCallback);
    }

    private NetCallback<Object> verifyCallback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            finishWithResult("000000", null);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failure) {
            ToastUtil.show(FingerprintVerifyFragment.this.getActivity(), failure.retdesc);
            finishWithResult(failure.retcode, failure.retdesc);
            return true;
        }
    };

    private void finishWithResult(String code, String msg) {
        // Authentication stops first so the sensor callbacks do not fire while the result is being
        // routed.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        final FingerController controller = ControllerRouter.getController("finger");
        if (controller == null) {
            return;
        }
        if ("000000".equals(code)) {
            controller.deal(new FingerprintEvent("000000", null));
            getActivity().finish();
        }
        // 用户点击使用当前安全密码验证按钮或者验证次数过多
        else if (!"".equals(code)) {
            // A successful password verification is reported as "000000", and any other result
            // keeps its code and message; the activity finishes right after routing, without
            // waiting for that result.
            ControllerRouter.route("verifyPwd", getActivity(),
                    ControllerJsonBuilder.getVerifyPwdJson(1, 3,uuid), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                controller.deal(new FingerprintEvent("000000", null));
                            } else {
                                controller.deal(new FingerprintEvent(result.code, result.msg));
                            }
                        }
                    });
            getActivity().finish();
        } else {
            controller.deal(new FingerprintEvent(code, msg));
        }
        // Clearing the helper makes a repeated call skip stopAuthenticate.
        fingerPrintHelper = null;
    }
}
