/*
 * Runs the SMS-code step of adding a card while paying: it requests a verification code, shows the
 * masked phone number and the order amount breakdown, and on submit sends sign_pay with the code.
 * The send-code callback stores quickPayId, chargeId, attach and paySchemaId in fields that
 * sendSignPay later reads, so a code response must arrive before a submit can carry those ids.
 * When the user has no short password, submitCode hands off to CardPayFlowHelper, whose
 * onShortPwdReady override sends the sign request once a password is available. restoreState must
 * run before submitCode because it creates that helper. Failures of both requests go through the
 * activity's redirect handling first, then special or generic pay error handling.
 */
package com.netease.epay.sdk.pay.ui.card;

import app.pay.PayErrorHandler;
import app.pay.PayFailFragment;
import app.pay.PayResultHolder;
import app.pay.RiskInfoUploader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the SMS code screen; phone, quickPayId, chargeId, smsAttach, orderAmount, fragment
 * and activity are not declared here and come from SmsCodePresenter.
 */
public class AddCardSmsPayFragment extends SmsCodePresenter {
    /**
     * Code from the last submitCode, kept so sendSignPay can still send it when the short password
     * step finishes later.
     */
    private String authCode;
    /**
     * Set by the send-code response or read back from saved state in restoreState, then echoed to
     * sign_pay.
     */
    private String paySchemaId;
    private TextView orderAmountView;
    private TextView orderOriginView;
    SendSmsButton sendSmsButton;
    TextView smsTopInfoView;
    private CardPayFlowHelper cardPayHelper;

    /**
     * Callback for send_sign_pay_authcode.htm; on success it records the ids that the later
     * sign_pay request needs.
     */
    private NetCallback<AddCardInfoPay> sendSmsCallback = new NetCallback<AddCardInfoPay>() {
        @Override
        public void success(FragmentActivity activity, AddCardInfoPay addCardInfo) {
            // The masked number is appended to the top text only when the phone has more than ten
            // characters; otherwise the text is left unchanged.
            if (phone != null && phone.length() > 10) {
                smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4\n\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\u53f7\uff1a" + LogicUtil.formatPhoneNumber(AddCardSmsPayFragment.this.phone));
            }
            // A null body keeps the earlier ids, so a resend that returns nothing still submits
            // with the previous values.
            if (addCardInfo != null) {
                quickPayId = addCardInfo.quickPayId;
                chargeId = addCardInfo.chargeId;
                smsAttach = addCardInfo.attach;
                paySchemaId = addCardInfo.paySchemaId;
            }
        }


        /**
         * sendsms 返回码处理逻辑：
         * parseFailureBySelf开头先处理redirect - PayErrorHandler处理通用错误
         *
         */

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failResponse) {
            // On failure the top text loses the phone part and the send button cooldown is reset.
            smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4");
            sendSmsButton.resetColdTime();
            // Codes in changeBankList get a message-only dialog; any other code falls back to the
            // base handling.
            if (ErrorConstant.changeBankList.contains(failResponse.retcode)) {
                OnlyMessageFragment messageFragment = OnlyMessageFragment.getInstance(failResponse.retcode, failResponse.retdesc, null);
                LogicUtil.showFragmentInActivity(messageFragment, activity);
            } else {
                super.onUnhandledFail(activity, failResponse);
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failResponse) {
            // A code the hosting activity treats as a redirect is consumed there, and returning
            // true stops further handling.
            if (activity instanceof RedirectHandler) {
                RedirectHandler redirectActivity = (RedirectHandler) activity;
                if (redirectActivity.isRedirectOccur(failResponse.retcode)) {
                    redirectActivity.handleRedirect(failResponse.retcode, failResponse.retdesc);
                    return true;
                }
            }
            // Otherwise the boolean from PayErrorHandler is returned as is.
            PayErrorHandler payErrorHandler = new PayErrorHandler();
            return payErrorHandler.handleError(failResponse, activity);
        }
    };
    /**
     * Callback for sign_pay.htm, the request that submits the code and pays with the newly bound
     * card.
     */
    private PayResultHolder<PayingResponse> signPayCallback = new PayResultHolder<PayingResponse>() {

        // Set from each raw body before parsing, so the failure path can tell that signing
        // succeeded even though payment failed.
        private boolean isSignSuccess = false;

        @Override
        public PayingResponse onBodyJson(String bodyStr) {

            try {
                // A body that is not JSON leaves the flag unchanged and is reported; the body is
                // still passed to the superclass.
                isSignSuccess = new JSONObject(bodyStr).optBoolean("isSignSuccess");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP1929_P");
            }

            return super.onBodyJson(bodyStr);
        }

        @Override
        public void success(FragmentActivity activity, PayingResponse result) {
            // Tracks a SUCCESS result with the client request id and broadcasts the card-added
            // action with quickPayId locally, both before the base success handling.
            Map<String, String> extras = new HashMap<>();
            extras.put("result", "SUCCESS");
            extras.put("frid", clientRequestId);
            fragment.trackCodeInputEventWithExtras("codeInput", "finishButton", "callResult", extras);

            Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            super.success(activity, result);
        }

        @Override
        protected boolean isEnabled() {
            return false;
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failResponse) {
            // For 024072 the fail page gets amount, bank, card number and refund time from the
            // response; if the result is not a PayingResponse nothing is shown.
            if ("024072".equals(failResponse.retcode)) {
                if (failResponse.result instanceof PayingResponse) {
                    PayingResponse payingResponse = (PayingResponse) failResponse.result;
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", payingResponse.orderAmount);
                    bundle.putString("bank", payingResponse.refundPageInfo.bankName);
                    bundle.putString("cardNo", payingResponse.refundPageInfo.cardNo);
                    bundle.putString("time", payingResponse.refundPageInfo.refundSec);
                    bundle.putString("msg", failResponse.retdesc);
                    LogicUtil.showFragmentInActivity(PayFailFragment.newInstance(bundle), activity);
                }
            } else if (AddCardLogic.isAuthCodeInvalid(failResponse.retcode) || "016011".equals(failResponse.retcode)) {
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
                        // Starts CardPayActivity and finishes the current activity so the card
                        // flow begins again.
                        JumpUtil.go2Activity(activity, CardPayActivity.class, null);
                        activity.finish();
                    }

                    @Override
                    public void rightClick() {

                    }
                };

                TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(callback);
                fragment.show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
            } else {
                super.onUnhandledFail(activity, failResponse);
            }
        }

        //签约已成功时先提交短密码，再处理失败
        @Override
        public boolean parseFailureBySelf(NewBaseResponse failResponse) {
            if (isSignSuccess) {
                submitShortPwdIfNeeded();
            }
            // Each failure is tracked with errorSource after, its code, message and the client
            // request id, before any redirect or dialog.
            Map<String, String> extras = new HashMap<>();
            extras.put("result", "FAILED");
            extras.put("errorSource", "after");
            extras.put("errorCode", failResponse.retcode);
            extras.put("errorMsg", failResponse.retdesc);
            extras.put("frid", clientRequestId);
            fragment.trackCodeInputEventWithExtras("codeInput", "finishButton", "callResult", extras);

            if (activity instanceof RedirectHandler) {
                RedirectHandler redirectActivity = (RedirectHandler) activity;
                if (redirectActivity.isRedirectOccur(failResponse.retcode)) {
                    redirectActivity.handleRedirect(failResponse.retcode, failResponse.retdesc);
                    return true;
                }
            }

            // flagAuthCodeEffective goes to the cooldown reset, and the SMS input is cleared only
            // while the code fragment is visible.
            sendSmsButton.resetColdTime(failResponse.flagAuthCodeEffective);
            if (fragment != null) {
                if (fragment.isVisible()) {
                    fragment.clearSmsInput();
                }
            }

            // Special failures from the base holder take priority over PayErrorHandler, which here
            // is given quickPayId, unlike the send-code path.
            if (super.handleSpecialFailure(activity, failResponse)) return true;
            PayErrorHandler payErrorHandler = new PayErrorHandler(quickPayId);
            return payErrorHandler.handleError(failResponse, activity);
        }

        protected void submitShortPwdIfNeeded() {
            // The helper is null until restoreState runs, and then nothing is submitted.
            if (cardPayHelper != null) {
                cardPayHelper.submitShortPwd(activity, null);
            }
        }
    };

    public AddCardSmsPayFragment(SmsCodeFragment owner) {
        super(owner);
    }


    //再次发送验证码
    @Override
    public void sendSms() {
        fragment.trackCodeInputEvent("codeInput", "getCodeButton", "click");

        // reSendSmsJson is parsed on every resend; invalid JSON is reported and no request is
        // made, so sendSmsCallback is not called.
        try {
            HttpClient.startRequest("send_sign_pay_authcode.htm",
                    new JSONObject(reSendSmsJson), false, activity, sendSmsCallback);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1928_P");
        }
    }


    //提交验证码
    @Override
    public void submitCode(String code) {

        fragment.trackCodeInputEvent("codeInput", "finishButton", "click");

        // The code is stored first because checkNeedSetPwd may return true, and the sign request
        // then comes later from onShortPwdReady.
        authCode = code;
        if (cardPayHelper.checkNeedSetPwd(activity)) {//需要先设置短密码时，设置完成后再发起支付
            return;
        }
        sendSignPay();
    }


    private void sendSignPay() {
        // Builds the sign_pay body from the stored code, the ids saved by the send-code callback
        // and global BaseData values.
        JSONObject jsonData = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonData, "bizType", "order");
        LogicUtil.jsonPut(jsonData, "authCode", authCode);
        LogicUtil.jsonPut(jsonData, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonData, "chargeId", chargeId);
        LogicUtil.jsonPut(jsonData, "attach", smsAttach);
        LogicUtil.jsonPut(jsonData, "payAdditionalInfo", BaseData.payAdditionalInfo);
        LogicUtil.jsonPut(jsonData, "paySchemaId", paySchemaId);
        LogicUtil.jsonPut(jsonData, "invokeByH5", BaseData.invokeByH5);

        // Risk info for pay_bind is uploaded before each sign request.
        RiskInfoUploader riskInfoUploader = new RiskInfoUploader();
        riskInfoUploader.uploadRiskInfo(activity, "pay_bind");

        HttpClient.startRequest("sign_pay.htm",
                jsonData, false, activity, signPayCallback);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // Created on every restore, also with a null bundle; its override sends the sign request
        // once a short password is ready, whether cached or newly set by the user.
        cardPayHelper = new CardPayFlowHelper() {
            @Override
            protected void onShortPwdReady() {
                super.onShortPwdReady();
                sendSignPay();
            }
        };

        // Only paySchemaId is read back by this class.
        if (savedInstanceState != null) {
            paySchemaId = savedInstanceState.getString("paySchemaId");
        }
    }

    @Override
    public void start() {
        // Views are looked up in the activity; the done button reads pay-and-bind when a short
        // password exists, otherwise next step.
        sendSmsButton = activity.findViewById(R.id.btn_send_sms);
        smsTopInfoView = activity.findViewById(R.id.tv_addcardsms_top_info);
        Button button = activity.findViewById(R.id.btn_done);
        button.setText(BaseData.hasShortPwd ? R.string.epaysdk_pay_addcard_then_pay : R.string.epaysdk_next_step);
        sendSmsButton.setListener(this);
        // The send button starts the first code request as soon as the screen starts.
        sendSmsButton.sendSms(false);
        if (phone != null && phone.length() > 10) {
            smsTopInfoView.setText("\u7ed1\u5b9a\u94f6\u884c\u5361\u9700\u8981\u77ed\u4fe1\u786e\u8ba4\n\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3\u624b\u673a\u53f7\uff1a" + LogicUtil.formatPhoneNumber(phone));
        }

        //设置订单总金额相关信息
        AddCardInfoPay.Amount orderAmount = this.orderAmount;
        // The amount block appears only when a pay amount exists; each row inside it has its own
        // condition.
        if (orderAmount != null && !TextUtils.isEmpty(orderAmount.payOrderAmount)) {

            activity.findViewById(R.id.llOrderAmountContainer).setVisibility(View.VISIBLE);

            orderAmountView = activity.findViewById(R.id.tvPayOrderAmount);
            orderAmountView.setText(orderAmount.payOrderAmount);

            // For example pay 9.00 against order 10.00 shows the original 10.00 with a yen sign;
            // equal amounts hide it unless a random promotion applies.
            if (!TextUtils.equals(orderAmount.payOrderAmount, orderAmount.orderAmount) || orderAmount.hasRandomPromotion) {//原金额仅当支付金额不等于原金额或随机立减时现实
                activity.findViewById(R.id.rl_order_origin).setVisibility(View.VISIBLE);
                orderOriginView = activity.findViewById(R.id.tvOrderAmount);
                orderOriginView.setText("\u00a5" + orderAmount.orderAmount);
            }

            // compareTo returning 1 means strictly above zero, so an amount of 0 or 0.00 keeps the
            // prepay row hidden.
            if (LogicUtil.getBigDecimalFromString(orderAmount.prepayAmount).compareTo(BigDecimal.ZERO) == 1) {
                activity.findViewById(R.id.rl_prepay).setVisibility(View.VISIBLE);
                TextView youhuiTextView = activity.findViewById(R.id.tv_prepay_discount);
                youhuiTextView.setText(activity.getString(R.string.epaysdk_momey_discount, orderAmount.prepayAmount));
            }
            if (LogicUtil.getBigDecimalFromString(orderAmount.deductionAmount).compareTo(BigDecimal.ZERO) == 1) {
                activity.findViewById(R.id.rl_pay_discount).setVisibility(View.VISIBLE);
                TextView youhuiTextView = activity.findViewById(R.id.tv_pay_youhui);
                // With a random promotion the server description is shown, or a default string
                // when it is empty; otherwise the deduction amount is formatted into the discount
                // text.
                if (orderAmount.hasRandomPromotion) {
                    String text = orderAmount.randomPromotionDesc;
                    if (!TextUtils.isEmpty(text)) {
                        youhuiTextView.setText(text);
                    } else {
                        youhuiTextView.setText(R.string.epaysdk_pay_random_discount);
                    }
                } else {
                    youhuiTextView.setText(activity.getString(R.string.epaysdk_momey_discount, orderAmount.deductionAmount));
                }
            }
        }

    }

}
