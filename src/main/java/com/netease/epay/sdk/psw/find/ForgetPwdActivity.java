/*
 * Runs the forgot-password flow. On create it starts the degrade-config request and the request
 * for allowed verification methods. dispatchVerifyMethod then picks one path: card check alone,
 * the chooser fragment, identity entry, or SMS. The chains are SMS then card then setPwd, and
 * identity info then IdentityVerifyFragment then face then setPwd. Results reach the resetPwd
 * controller through handleResult. The mixedVerify field is shared by the sub-flow callbacks:
 * while both methods were offered, their failures are not forwarded.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import verifypwd.ValidMethodsTicket;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.ResetPwdController;
import verifypwd.ValidMethodsTicket;
import com.netease.epay.sdk.psw.model.PwdVerifyMethod;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

public class ForgetPwdActivity extends FragmentLayoutActivity {
    /**
     * Set only in dispatchVerifyMethod's non-empty branch. It is true only when the list holds
     * both IDENTITYINFO_FACEDETECT and AUTHCODE_CARDINFO, and it stays false on the empty-list
     * path.
     */
    private boolean mixedVerify;

    @Override
    public Fragment getFirstFragment() {
        // No fragment is given at start; content is set later by setContentFragment, once the
        // method list or the identity info arrives.
        return null;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        // 获取降级配置，按忘记密码的降级规则处理
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData demoteCfgData) {
                // Only the forgetPwdDegrade rule of the config is applied here.
                DemoteCfgData.processRuleResult(ForgetPwdActivity.this, demoteCfgData.forgetPwdDegrade);
            }

            // A failed config fetch is ignored, and the verification flow goes on without degrade
            // rules.
            @Override
            public void onFail() {

            }
        });

        // Started right after the degrade request, without waiting for its result.
        Train.get(new ValidMethodsTicket(PwdVerifyMethod.class)).of(this).exe(new IReceiver<PwdVerifyMethod>() {
            @Override
            protected void success(PwdVerifyMethod pwdVerifyMethod) {
                dispatchVerifyMethod(pwdVerifyMethod);
            }

            @Override
            protected boolean fall(NewBaseResponse otherResponse, OtherCase oc) {
                // The server's retcode and retdesc are reported to the controller before the
                // default fall handling runs.
                handleResult(new ControllerResult(otherResponse.retcode,otherResponse.retdesc));
                return super.fall(otherResponse, oc);
            }
        });
    }

    /**
     * FACE_DETECT is removed first, so it can neither be the first item nor keep the list
     * non-empty. Example: ["FACE_DETECT"] becomes empty, which leads to startCardVerify(false).
     */
    private void dispatchVerifyMethod(PwdVerifyMethod pwdVerifyMethod) {
        // 过滤掉刷脸
        if(pwdVerifyMethod != null && pwdVerifyMethod.resultList != null && pwdVerifyMethod.resultList.contains("FACE_DETECT")){
            pwdVerifyMethod.resultList.remove("FACE_DETECT");
        }
        boolean isNamedAuthOnList = (pwdVerifyMethod != null && pwdVerifyMethod.resultList != null && pwdVerifyMethod.resultList.contains("IDENTITYINFO_FACEDETECT"));
        boolean isSmsAuthOnList = (pwdVerifyMethod != null && pwdVerifyMethod.resultList != null && pwdVerifyMethod.resultList.contains("AUTHCODE_CARDINFO"));
        // Both a null list and an empty list go straight to the card check, with isSmsVerified
        // false.
        if (pwdVerifyMethod == null || pwdVerifyMethod.resultList == null || pwdVerifyMethod.resultList.isEmpty()) {
            startCardVerify(false);
        } else {
            // 列表首项决定优先展示的验证方式
            boolean preferNamedAuth = "IDENTITYINFO_FACEDETECT".equals(pwdVerifyMethod.resultList.get(0));

            int firstType;
            if (preferNamedAuth) {
                firstType = 2; // 优选实名认证，则展示刷人脸UI
            } else {
                firstType = 1; // 优选短信+银行卡，则展示验证卡+手机号UI
            }

            // Example: ["AUTHCODE_CARDINFO","IDENTITYINFO_FACEDETECT"] gives firstType 1 and the
            // chooser with card first. ["IDENTITYINFO_FACEDETECT"] alone calls loadIdentityInfo,
            // and a list without that first item calls startSmsVerify.
            mixedVerify = (isNamedAuthOnList && isSmsAuthOnList);
            if (mixedVerify) {
                ChooseVerificationFragment chooseFragment = ChooseVerificationFragment.newInstance(firstType);
                setContentFragment(chooseFragment);
            } else if (preferNamedAuth) {
                loadIdentityInfo();
            } else {
                startSmsVerify();
            }
        }
    }

    /**
     * Returns null when no resetPwd controller is registered, and that null is passed on into the
     * SMS request JSON.
     */
    private String getResetToken() {
        String token = null;
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        if (controller != null) {
            token = controller.getToken();
        }
        return token;
    }

    /**
     * On SMS success the card check follows, with isSmsVerified true.
     */
    protected void startSmsVerify() {
        JSONObject smsJson = ControllerJsonBuilder.getSMSJson(null, null, false, getResetToken());
        LogicUtil.jsonPut(smsJson, "isFullPage", Boolean.TRUE);
        LogicUtil.jsonPut(smsJson, "title", "忘记支付密码");

        ControllerRouter.route("verifySms", this, smsJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    startCardVerify(true);
                } else {
                    if (!mixedVerify) {
                        handleResult(result);
                    }
                }
            }
        });
    }

    private void startCardVerify(boolean isSmsVerified) {
        JSONObject cardJson = ControllerJsonBuilder.getCardJson(false, 7, false);
        LogicUtil.jsonPut(cardJson, "isSmsVerified", isSmsVerified);
        ControllerRouter.route("card", this, cardJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    routeToSetPwd();
                } else {
                    if (!mixedVerify) {
                        handleResult(result);
                    }
                }
            }
        });
    }



    /**
     * The setPwd result is forwarded whether it succeeds or fails, and mixedVerify is not checked
     * here.
     */
    private void routeToSetPwd() {
        ControllerRouter.route("setPwd", this, ControllerJsonBuilder.getSetPwdJson(false, true), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                handleResult(result);
            }
        });
    }

    /**
     * Called by IdentityVerifyFragment after security_validate.htm succeeds; success leads to
     * setPwd.
     */
    protected void startFaceVerify() {
        ControllerRouter.route("face", this, ControllerJsonBuilder.getFaceJson("verify_noAudit", null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    routeToSetPwd();
                } else {
                    if (!mixedVerify) {
                        handleResult(result);
                    }
                }
            }
        });
    }

    /**
     * A null result is ignored, and when no resetPwd controller exists the result is dropped.
     */
    protected void handleResult(ControllerResult result) {
        if (result == null) {
            return;
        }
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(result.code, result.msg, this));
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE custom_code) {
        handleResult(new ControllerResult(new BaseEvent(custom_code, this)));
    }

    /** Left without a result, the reset hands the flow that opened it its biz back. */
    @Override
    public void interceptExit() {
        ResetPwdController controller = ControllerRouter.getController("resetPwd");
        if (controller != null) {
            controller.restoreOpenerBiz();
        }
        // realExit runs after the opener's biz is restored, whether a controller was found or not.
        realExit();
    }


    /**
     * Both outcomes open IdentityVerifyFragment; on failure the mask is null, so the name hint
     * falls back to the plain prompt.
     */
    protected void loadIdentityInfo() {
        HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, this, new NetCallback<IdentityData>() {
            @Override
            public void success(FragmentActivity activity, IdentityData data) {
                String mask = null;
                if (data != null && data.identityInfo != null) {
                    mask = data.identityInfo.trueNameMask;
                }
                IdentityVerifyFragment identityVerifyFragment = IdentityVerifyFragment.newInstance(mask);
                setContentFragment(identityVerifyFragment);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // 如果获取 identity info 失败,也进入填写页面
                IdentityVerifyFragment identityVerifyFragment = IdentityVerifyFragment.newInstance(null);
                setContentFragment(identityVerifyFragment);
                return true;
            }
        });
    }
}
