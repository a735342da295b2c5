/*
 * Drives the SMS-code challenge for a withdrawal. sendSms asks the server to send a code for the
 * selected card and the pending amount, and the callback reports the outcome through SmsView
 * hints. onCodeSubmit packs the entered code into withdraw parameters for the view to submit. Both
 * calls read the shared card selection index and BaseData.orderAmount, so the amount must be set
 * before either call.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class SmsWithdrawPresenter implements SmsCodeFragment.SmsCodeListener {
    private SmsView smsView;

    /**
     * On success the hint names BaseData.accountMobile. On failure the hint is replaced by a
     * prompt to fetch a code first, and the callback returns false.
     */
    private NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode response) {
            smsView.showSmsHint(true, "已发送至:" + BaseData.accountMobile);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            smsView.showSmsHint(false, "请先获取验证码");
            return false;
        }
    };

    public SmsWithdrawPresenter(SmsView smsView) {
        this.smsView = smsView;
    }

    @Override
    public void sendSms() {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
        // Without a valid selection the request is sent without a cardId instead of failing.
        if (card != null) {
            LogicUtil.jsonPut(jsonObject, "cardId", card.getBankQuickPayId());
        }
        LogicUtil.jsonPut(jsonObject, "withDrawAmount", BaseData.orderAmount);
        HttpClient.startRequest("send_withdraw_auth_code.htm", jsonObject, false, smsView.getActivity(), smsCallback);
    }

    @Override
    public void startSmsCountdown() {
        // Only disables the send control; no timer is started in this class.
        smsView.setSmsEnabled(false);
    }

    @Override
    public void onCodeSubmit(String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.selectedCardIndex));
            params.put("withDrawAmount", BaseData.orderAmount);
            params.put("challengeType", "sms");
            params.put("authcode", code);
            // Unlike the two password presenters, the short-password flag here comes from BaseData
            // instead of a fixed value.
            params.put("hasShortPwd", BaseData.hasShortPwd);
            params.put("bizType", "withdraw");

            Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
            if (card != null) {
                params.put("completeCardNo", card.cardNumber);
            }

            smsView.submitParams(params);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0001_P");
        }
    }

}
