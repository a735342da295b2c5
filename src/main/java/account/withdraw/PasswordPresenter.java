/*
 * Handles a submitted password for the selected card in one of two ways. If the card reports
 * isBankSend, the encoded password is checked by a validate_pwd.htm request. payCallback then
 * picks the next screen: success opens the SMS code fragment, a later-deal response launches the
 * transparent activity, and a UI-changed response reopens the validate step. Otherwise the encoded
 * password is packed with quick-pay charge fields and handed to the view's submitParams. On both
 * paths the password is encoded with DigestUtil, using the top bus, before it leaves this class.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class PasswordPresenter implements ShortPwdFragment.PwdSubmitListener {
    private PwdView pwdView;

    /**
     * Raw NetCallback type, so the result arrives as an unused Object and only the outcome chooses
     * the next screen.
     */
    private NetCallback payCallback = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object result) {
            LogicUtil.showFragmentInActivity(SmsCodeFragment.newInstance(), activity);
        }

        @Override
        public void onLaterDeal(FragmentActivity activity, NewBaseResponse newBaseResponse) {
            DWTransparentActivity.launch(activity, null);
        }

        @Override
        public void onUIChanged(FragmentActivity activity, NewBaseResponse newBaseResponse) {
            super.onUIChanged(activity, newBaseResponse);
            DwValidateStep.showValidateFragment(activity);
        }
    };

    public PasswordPresenter(PwdView pwdView) {
        this.pwdView = pwdView;
    }

    @Override
    public void onSubmit(final String pwd) {
        // Assumes a card is selected, since the result of getSelectedCard is used without a null
        // check.
        if (Card.getSelectedCard(DepositWithdrawController.selectedCardIndex).isBankSend()) {
            HttpClient.startRequest("validate_pwd.htm", new IParamsCallback() {
                @Override
                public JSONObject getJsonObject() {
                    // Built inside the callback, so the params are assembled when the client asks
                    // for them.
                    JSONObject jsonObject = new JsonBuilder().addBizType().build();
                    LogicUtil.jsonPut(jsonObject, "password", DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
                    return jsonObject;
                }
            }, false, pwdView.getActivity(), payCallback);
        } else {
            submitQuickPay(DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
        }
    }

    /**
     * Each field is put inside the try. A JSONException from any put skips submitParams and goes
     * to handleException with code EP0004_P.
     */
    private void submitQuickPay(String payPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payMethod", "quickpay");
            jsonObject.put("challengeType", "paypwd");
            jsonObject.put("payPwd", payPwd);
            // The factor comes from the same top bus that was used to encode the password.
            jsonObject.put("shortPwdEncodeFactor",LogicUtil.getFactor(ControllerRouter.getTopBus()));
            // Sent as a fixed true on this path, while the SMS path sends BaseData.hasShortPwd.
            jsonObject.put("hasShortPwd", true);
            jsonObject.put("bizType", "charge");
            jsonObject.put("chargeAmount", BaseData.orderAmount);
            jsonObject.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.selectedCardIndex));
            pwdView.submitParams(jsonObject);
        } catch (Exception e) {
            ExceptionUtil.handleException(e,"EP0004_P");
        }
    }
}
