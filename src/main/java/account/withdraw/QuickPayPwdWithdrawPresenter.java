/*
 * Turns a long payment password into withdraw request parameters and hands them to a
 * ParamsHandler. The password is placed as received, with hasShortPwd false. It travels with the
 * selected card's quick pay id, BaseData.orderAmount and, when a card is selected, its full card
 * number.
 */
package account.withdraw;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;

import org.json.JSONObject;

public class QuickPayPwdWithdrawPresenter implements LongPwdFragment.PwdSubmitListener {
    private ParamsHandler presenter;

    public QuickPayPwdWithdrawPresenter(ParamsHandler presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubmit(String pwd) {
        JSONObject params = new JSONObject();
        try {
            // Card and amount come from the shared selection index and BaseData.orderAmount, so
            // both must already be set, as WithdrawPresenter.onAmountSubmit does.
            params.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.selectedCardIndex));
            params.put("withDrawAmount", BaseData.orderAmount);
            params.put("challengeType", "paypwd");
            params.put("payPwd", pwd);
            params.put("hasShortPwd", false);
            params.put("bizType", "withdraw");
            Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
            if (card != null) {
                params.put("completeCardNo", card.cardNumber);
            }
            // With a null handler the built parameters are dropped.
            if (presenter != null) {
                presenter.submitParams(params);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0008_P");
        }
    }
}
