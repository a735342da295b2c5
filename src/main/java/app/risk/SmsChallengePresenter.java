/*
 * Drives the SMS verify fragment's send and submit actions along one of two paths, chosen by
 * host.isUrsMode() on each call. In URS mode, both sending and checking go through the "verifyUrs"
 * controller route, and a successful check yields a login id and token that are passed to
 * host.submitUrsToken. Otherwise, a code is requested from get_risk_challenge_info.htm, and the
 * typed code is posted through host.submitChallenge under the riskType key. In both modes the
 * outcome of sending is shown through host.showSendResult.
 */
package app.risk;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsChallengePresenter implements SmsVerifyFragment.SmsVerifyView {
    /**
     * Displayed after a successful non-URS send; read from the fragment arguments, or from
     * BaseData.accountMobile when there are none.
     */
    public String mobile;
    // 提交验证码时使用的key,空则默认"sms"
    public String riskType;

    private SmsVerifyFragment host;

    /**
     * Whenever arguments exist they take precedence even if a key is absent, in which case
     * getString yields null. riskType stays null when there are no arguments, which later selects
     * the "sms" key.
     */
    public SmsChallengePresenter(SmsVerifyFragment host) {
        this.host = host;
        if (host.getArguments() != null) {
            this.mobile = host.getArguments().getString("epaysdk_sms_mobile");
            this.riskType = host.getArguments().getString("epaysdk_sms_riskType");
        } else
            this.mobile = BaseData.accountMobile;
    }

    @Override
    public void sendSms() {
        if (host.isUrsMode()) {
            sendUrsCode();
        } else {
            requestRiskChallengeInfo();
        }
    }

    @Override
    public void submitSmsCode(String code) {
        if (host.isUrsMode()) {
            verifyUrsCode(code);
        } else {
            submitLocalSmsCode(code);
        }
    }

    // 获取风控验证信息
    private void requestRiskChallengeInfo() {
        HttpClient.startRequest(
                "get_risk_challenge_info.htm",
                new JsonBuilder().addBizType().build(),
                false,
                host.getActivity(),
                riskInfoCallback);
    }

    /**
     * Built once per presenter and reused by every resend. Success shows the target mobile with
     * both flags true; a failure response shows the plain label with both flags false.
     */
    private NetCallback<SmsCode> riskInfoCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode result) {
            host.showSendResult("已发送至:" + mobile, true, true);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse data) {
            host.showSendResult("短信验证码", false, false);
            return false;
        }
    };

    /*
     * 提交短信验证码
     */
    private void submitLocalSmsCode(String code) {
        try {
            JSONObject postObj = new JSONObject();
            JSONObject localFactorInfoObj = new JSONObject();
            // An empty or null riskType falls back to "sms": with riskType null and code "123456"
            // the body is {"challengeInfo":{"sms":"123456"}}, and with riskType "x" it is
            // {"challengeInfo":{"x":"123456"}}. putOpt skips a null code, which leaves
            // challengeInfo empty.
            localFactorInfoObj.putOpt(TextUtils.isEmpty(riskType) ? "sms" : riskType, code);
            postObj.put("challengeInfo", localFactorInfoObj);
            host.submitChallenge(postObj);
        } catch (JSONException e) {
            // A JSON error is reported under tag EP0301_P, and nothing is submitted.
            ExceptionUtil.handleException(e, "EP0301_P");
        }
    }

    /**
     * 通过verifyUrs路由下发短信验证码
     */
    private void sendUrsCode() {
        ControllerRouter.route("verifyUrs", host.getActivity(), ControllerJsonBuilder.getUrsVerifySendJson(host.getUrsAccount()),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult controllerResult) {
                        if (controllerResult.isSuccess) {
                            // URS mode shows the mobile the host reports for the URS account, not
                            // the mobile field.
                            host.showSendResult("已发送至:" + host.getUrsMobile(), true, true);
                        } else {
                            host.showSendResult("短信验证码", false, false);
                        }
                    }
                });
    }

    private void verifyUrsCode(String code) {
        ControllerRouter.route("verifyUrs", host.getActivity(), ControllerJsonBuilder.getUrsVerifySmsJson(host.getUrsAccount(), code),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult controllerResult) {
                        // A failed check does nothing here. On success, challengeType "ursToken"
                        // is sent on together with the loginId and loginToken taken from the
                        // route's otherParams.
                        if (controllerResult.isSuccess) {
                            JSONObject postJson = new JSONObject();
                            LogicUtil.jsonPut(postJson, "challengeType", "ursToken");
                            LogicUtil.jsonPut(postJson, "loginId",
                                    controllerResult.otherParams.opt("loginId"));
                            LogicUtil.jsonPut(postJson, "loginToken",
                                    controllerResult.otherParams.opt("loginToken"));

                            host.submitUrsToken(postJson);
                        }
                    }
                });
    }
}
