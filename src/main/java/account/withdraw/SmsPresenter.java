/*
 * Drives the SMS challenge for a quick-pay charge. sendSms asks the server to send a code for the
 * selected card and the order amount. On success, smsCallback keeps the returned chargeId and
 * oriMerchSeq and shows the phone number the code went to. onCodeSubmit later packs those two
 * values with the typed code into the fields handed to the view's submitParams. They are set only
 * after a send has succeeded. A 016011 failure is handled here with a two-button dialog that
 * offers to add a bank card. Any other failure shows a hint and is left to the default handling.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class SmsPresenter implements SmsCodeFragment.SmsCodeListener {
    /**
     * Set only by a successful send and read by onCodeSubmit; each new successful send replaces
     * both.
     */
    private String chargeId;
    private String oriMerchSeq;

    private SmsView smsView;

    public SmsPresenter(SmsView smsView) {
        this.smsView = smsView;
    }

    private NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode smsCode) {
            chargeId = smsCode.chargeId;
            oriMerchSeq = smsCode.oriMerchSeq;
            smsView.showSmsHint(true, "已发送至:" + Card.getSelectedCardMobile(DepositWithdrawController.selectedCardIndex));
        }

        @Override
        public boolean parseFailureBySelf(final NewBaseResponse oFailure) {
            if ("016011".equals(oFailure.retcode)) {
                DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", oFailure.retcode, oFailure.retdesc);
                // The left button only records a close event. The right button routes to the card
                // controller, and whatever that result is, the dw controller then gets the
                // original failure code and text.
                TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return oFailure.retdesc;
                    }

                    @Override
                    public String getRight() {
                        // The right button's label comes from the view's string resources, so the
                        // view must still be attached when the dialog is built.
                        return smsView.getString(R.string.epaysdk_add_bankcard);
                    }

                    @Override
                    public void leftClick() {
                        DATrackUtil.trackSuggestActionOccur("close", oFailure.retcode, oFailure.retdesc);
                    }

                    @Override
                    public void rightClick() {
                        DATrackUtil.trackSuggestActionOccur("addCard", oFailure.retcode, oFailure.retdesc);
                        ControllerRouter.route("card", smsView.getActivity(), ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult controllerResult) {
                                DepositWithdrawController dwController = ControllerRouter.getController("dw");
                                if (dwController != null) {
                                    dwController.deal(new BaseEvent(oFailure.retcode, oFailure.retdesc));
                                }
                            }
                        });
                    }
                }).show(smsView.getActivity().getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                return true;
            } else {
                smsView.showSmsHint(false, "请先获取验证码");
                return false;
            }
        }
    };

    @Override
    public void sendSms() {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(jsonObject, "cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.selectedCardIndex));
        // Uses the shared BaseData.orderAmount, the same value onCodeSubmit sends, so both
        // requests name the same charge amount.
        LogicUtil.jsonPut(jsonObject, "chargeAmount", BaseData.orderAmount);
        HttpClient.startRequest("send_charge_authcode.htm", jsonObject, false, smsView.getActivity(), smsCallback);
    }

    @Override
    public void startSmsCountdown() {
        // Sends the code and starts the send control's countdown, then marks the code as sent by
        // the bank, which sets the hint for a code that does not arrive.
        smsView.resetSmsState();
        smsView.setSmsEnabled(true);
    }

    @Override
    public void onCodeSubmit(String authCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("challengeType", "sms");
            jsonObject.put("payMethod", "quickpay");
            jsonObject.put("chargeId", chargeId);
            jsonObject.put("oriMerchSeq", oriMerchSeq);
            jsonObject.put("authcode", authCode);
            // Follows the validate type loaded by WithdrawLauncher, which is true only for
            // "shortPwd", while the password path always sends true.
            jsonObject.put("hasShortPwd", BaseData.hasShortPwd);
            jsonObject.put("bizType", "charge");
            jsonObject.put("chargeAmount", BaseData.orderAmount);
            smsView.submitParams(jsonObject);
        } catch (Exception e) {
            // A JSONException from any put stops the submit and reports code EP0005_P.
            ExceptionUtil.handleException(e,"EP0005_P");
        }
    }
}
