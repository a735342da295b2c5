/*
 * Builds withdraw parameters from a short payment password and passes them to a PwdView. Unlike
 * the long-password path, the password is encoded with DigestUtil using the top bus. The encode
 * factor from LogicUtil is also sent, and hasShortPwd is set to true.
 */
package account.withdraw;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;

import org.json.JSONObject;

public class ShortPwdWithdrawPresenter implements ShortPwdFragment.PwdSubmitListener {

    private PwdView presenter;

    public ShortPwdWithdrawPresenter(PwdView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubmit(String pwd) {
        JSONObject params = new JSONObject();
        try {
            params.put("payMethod", "quickpay");
            params.put("challengeType", "paypwd");
            // The encoded password and the factor on the next line are both derived from
            // ControllerRouter.getTopBus().
            params.put("payPwd", DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
            params.put("shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            params.put("hasShortPwd", true);
            params.put("bizType", "withdraw");
            params.put("withDrawAmount", BaseData.orderAmount);
            params.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.selectedCardIndex));
            Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
            if (card != null) {
                params.put("completeCardNo", card.cardNumber);
            }
            // presenter is used without a null check, so the constructor must receive a non-null
            // view. Otherwise the NullPointerException is caught below and reported under
            // EP0009_P.
            presenter.submitParams(params);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0009_P");
        }
    }


}
