/*
 * Runs the SMS code step of the bind-card-only flow. start() finds the views and triggers the
 * first send through the SMS button. sendSms() posts the resend JSON to send_sign_authcode.htm and
 * keeps the returned quickPayId and attach. submitCode() stores the code and asks the
 * CardPayFlowHelper whether a short password must be set first; if so, signing waits until the
 * helper's onShortPwdReady override calls sendSignRequest(). A successful sign.htm broadcasts the
 * new card locally and passes the result to the helper to upload any pending short password and
 * finish the card add. restoreState() creates the helper, so it must run before submitCode().
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//仅仅绑卡页面
public class AddCardSmsFragment extends SmsCodePresenter {
    /**
     * Keeps the submitted code so that a sign request delayed by short-password setup still sends
     * it.
     */
    private String authCode;
    private SignCardData signCardData;
    SendSmsButton sendSmsButton;
    TextView smsTopInfoView;
    /**
     * Created in restoreState(); its onShortPwdReady override sends the sign request.
     */
    private CardPayFlowHelper cardPayHelper;

    /**
     * Handles the sign.htm response that follows code submission.
     */
    private NetCallback<SignCardData> signCallback = new NetCallback<SignCardData>() {//提交验证码后sign接口的回调
        @Override
        public void success(FragmentActivity activity, SignCardData signCardDataBack) {
            Map<String, String> extras = new HashMap<>();
            extras.put("result", "SUCCESS");
            extras.put("frid", clientRequestId);
            // Logs the success event, using clientRequestId as the frid so it can be matched with
            // the matching failure event.
            fragment.trackCodeInputEventWithExtras("codeInput", "finishButton", "callResult", extras);

            signCardData = signCardDataBack;

            // The broadcast goes out only when the server returned card info, and it carries that
            // card's bank quick-pay id. LocalBroadcastManager delivers it inside this app process
            // only.
            if (signCardDataBack.cardInfo != null) {//广播通知
                Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                intent.putExtra("quickPayId", signCardDataBack.cardInfo.getBankQuickPayId());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            // submitShortPwd uploads a short password collected earlier, if there is one, and
            // finishes the card add once that request returns. With no pending password it
            // finishes the card add straight away.
            if (cardPayHelper != null) {
                cardPayHelper.submitShortPwd(activity, signCardDataBack);
            }
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failResponse) {
            // When the auth code is invalid, a two-button dialog shows the server message. Any
            // other failure code goes to the default handling.
            if (AddCardLogic.isAuthCodeInvalid(failResponse.retcode)) {
                DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", failResponse.retcode, failResponse.retdesc);
                TwoButtonMessageFragment.ITwoBtnFragCallback callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return failResponse.retdesc;
                    }

                    @Override
                    public String getRight() {
                        return activity.getString(R.string.epaysdk_reacquire);
                    }

                    @Override
                    public void leftClick() {
                        DATrackUtil.trackSuggestActionOccur("close", failResponse.retcode, failResponse.retdesc);
                        // Leaving the dialog reopens CardPayActivity and finishes the current
                        // activity.
                        JumpUtil.go2Activity(activity, CardPayActivity.class, null);
                        activity.finish();
                    }

                    @Override
                    public void rightClick() {
                        // This callback only logs the choice and sends no new SMS request itself.
                        DATrackUtil.trackSuggestActionOccur("reFetchAuthCode", failResponse.retcode, failResponse.retdesc);
                    }
                };
                TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(callback);
                fragment.show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
            } else {
                super.onUnhandledFail(activity, failResponse);
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failResponse) {

            // Logs the failure with errorSource "after", along with the server code and message,
            // before any other failure handling.
            Map<String, String> extras = new HashMap<>();
            extras.put("result", "FAILED");
            extras.put("errorSource", "after");
            extras.put("errorCode", failResponse.retcode);
            extras.put("errorMsg", failResponse.retdesc);
            extras.put("frid", clientRequestId);
            fragment.trackCodeInputEventWithExtras("codeInput", "finishButton", "callResult", extras);


            // If the host activity handles redirects and owns this code, it takes over and true is
            // returned, so the cooldown reset and input clearing below are skipped.
            if (activity instanceof RedirectHandler) {
                RedirectHandler activity = (RedirectHandler) AddCardSmsFragment.this.activity;
                if (activity.isRedirectOccur(failResponse.retcode)) {
                    activity.handleRedirect(failResponse.retcode, failResponse.retdesc);
                    return true;
                }
            }

            // Resets the send-button cooldown using the server's flag on whether the code is still
            // valid, and clears the typed code so a new one can be entered.
            sendSmsButton.resetColdTime(failResponse.flagAuthCodeEffective);
            fragment.clearSmsInput();
            return super.parseFailureBySelf(failResponse);
        }
    };

    /**
     * The owner fragment goes to the base presenter, which supplies the activity, phone and
     * request fields used here.
     */
    public AddCardSmsFragment(SmsCodeFragment owner) {
        super(owner);
    }


    //再次发送短信验证码
    @Override
    public void sendSms() {
        fragment.trackCodeInputEvent("codeInput", "getCodeButton", "click");

        try {
            // reSendSmsJson is parsed into a new JSONObject on every resend. If parsing fails, the
            // error is reported and the fragment navigates back.
            HttpClient.startRequest("send_sign_authcode.htm",
                    new JSONObject(reSendSmsJson), false, activity, sendSmsCallback);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1932_P");
            fragment.back(null);
        }
    }

    private NetCallback<AddCardInfo> sendSmsCallback = new NetCallback<AddCardInfo>() {
        @Override
        public void success(FragmentActivity activity, AddCardInfo info) {
            // quickPayId is replaced only by a non-empty value, so an empty reply keeps the
            // earlier id. attach is always replaced, even when the new value is null.
            if (!TextUtils.isEmpty(info.quickPayId)) {
                quickPayId = info.quickPayId;

            }
            smsAttach = info.attach;
            smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4\n\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\u53f7\uff1a" + LogicUtil.formatPhoneNumber(phone));
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failResponse) {
            // On a resend failure, redirects are handled first. Otherwise the top text loses the
            // phone line, the server message is shown as a toast, the cooldown resets, and true is
            // returned to mark the failure as handled.
            if (activity instanceof RedirectHandler) {
                RedirectHandler activity = (RedirectHandler) AddCardSmsFragment.this.activity;
                if (activity.isRedirectOccur(failResponse.retcode)) {
                    activity.handleRedirect(failResponse.retcode, failResponse.retdesc);
                    return true;
                }
            }
            smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4");
            ToastUtil.show(activity, failResponse.retdesc);
            sendSmsButton.resetColdTime();
            return true;
        }
    };


    //提交验证码
    @Override
    public void submitCode(String code) {
        fragment.trackCodeInputEvent("codeInput", "finishButton", "click");

        authCode = code;
        // checkNeedSetPwd returns true whenever no short password exists. If one is already
        // cached, it calls onShortPwdReady at once, which already sends the request. Returning
        // here prevents a second sign request.
        if (cardPayHelper.checkNeedSetPwd(activity)) {//需要先设置短密码时，设置完成后再发起签约
            return;
        }
        sendSignRequest();
    }


    private void sendSignRequest() {
        // Builds the body with the biz type added, sets bizType to "order", and adds the code,
        // quickPayId and attach from the SMS step.
        JSONObject jsonData = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(jsonData, "bizType", "order");
        LogicUtil.jsonPut(jsonData, "authCode", authCode);
        LogicUtil.jsonPut(jsonData, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonData, "attach", smsAttach);
        HttpClient.startRequest("sign.htm",
                jsonData, false, activity, signCallback);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The helper is recreated on every restore, and its hook chains to the sign request.
        cardPayHelper = new CardPayFlowHelper() {
            @Override
            protected void onShortPwdReady() {
                super.onShortPwdReady();
                sendSignRequest();//完成短密码填写后签约
            }
        };
    }

    @Override
    public void start() {
        // Shows the add-card guide panel, which is only used in this bind-only flow.
        activity.findViewById(R.id.ll_addcard_top_guide).setVisibility(View.VISIBLE);


        sendSmsButton = activity.findViewById(R.id.btn_send_sms);
        smsTopInfoView = activity.findViewById(R.id.tv_addcardsms_top_info);

        sendSmsButton.setListener(this);
        // The listener is registered just before the button is asked to send, so the button's send
        // reaches this presenter.
        sendSmsButton.sendSms(false);
        // The phone line is shown only when the phone has more than 10 characters, such as an
        // 11-digit mobile number; otherwise the layout's default text stays.
        if (phone != null && phone.length() > 10) {
            smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4\n\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\u53f7\uff1a" + LogicUtil.formatPhoneNumber(phone));
        }
    }
}
