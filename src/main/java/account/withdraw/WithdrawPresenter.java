/*
 * Runs the withdraw page of the deposit/withdraw activity. refresh fills in the tips and the
 * selected card. onAmountSubmit checks the typed amount against the limits in DWData, stores it in
 * BaseData.orderAmount, then asks the server for a limit check. On success it opens the validation
 * step or a fill-card dialog. The presenter reads static state shared with other classes, mainly
 * DepositWithdrawController.selectedCardIndex and BaseData.cardInfos, and onCardSelected is what
 * changes the selected index.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawPresenter extends DwValidateStep {
    public WithdrawPresenter(DepositWithdrawActivity context) {
        super(context);
    }

    //提现限额检查
    private void checkWithdrawLimit(String amountText) {

        // An invalid index gives a null card, and then an empty cardId is sent.
        Card selectedCard = Card.checkIndexInvalid(DepositWithdrawController.selectedCardIndex) ? null : BaseData.cardInfos.get(DepositWithdrawController.selectedCardIndex);
        JSONObject jsonObject = new JsonBuilder().build();

        try {
            jsonObject.put("withdrawAmount", amountText);
            jsonObject.put("cardId", selectedCard == null ? "" : selectedCard.getBankQuickPayId());
        } catch (Exception e) {
            // A JSON error is only handled here; the request below is still sent with whatever
            // fields were put.
            ExceptionUtil.handleException(e, "EP0006");
        }

        // Only the success callback is overridden here. If the user has no cards, success does
        // nothing.
        HttpClient.startRequest("withdraw_check_limit.htm", jsonObject, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                if (Card.hasCards()) {
                    // A selected card with complete info goes straight to validation; otherwise
                    // the user is asked to fill in the card details first.
                    if (Card.isSelectedCardInfoCompleted(DepositWithdrawController.selectedCardIndex)) {
                        DwValidateStep.showValidateFragment(WithdrawPresenter.this.activity);
                    } else {
                        WithdrawPresenter.this.activity.showFillCardDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onAmountSubmit(String amountText) {
        try {
            // Text that is not a number throws here, so the catch below shows the "enter a correct
            // amount" toast. A null DWData limit also makes compareTo throw, which ends in the
            // same toast.
            BigDecimal bAmount = new BigDecimal(amountText);
            //1、金额检查
            if (bAmount.compareTo(DWData.minAmount) <= 0) {
                activity.showOnlyMessage("最小提现金额须大于" + DWData.minAmount + "元，请重新输入提现金额");
                return;
            } else if (bAmount.compareTo(DWData.canWithdrawAmount) > 0) {
                activity.showOnlyMessage("可提现金额为" + DWData.canWithdrawAmount + "元，请重新输入提现金额");
                return;
            } else if (bAmount.compareTo(DWData.limitPerDeal) > 0) {
                activity.showOnlyMessage("已超单笔提现限额（" + DWData.limitPerDeal + "元），请重新输入提现金额");
                return;
            }
            //2、限额检查
            BaseData.orderAmount = new BigDecimal("0.00");
            // Resetting to zero and then adding leaves orderAmount equal to the entered amount.
            BaseData.orderAmount = BaseData.orderAmount.add(bAmount);
            checkWithdrawLimit(amountText);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0007_P");
            ToastUtil.show(activity, "请输入正确的金额");
        }
    }

    @Override
    public void refresh() {
        String amountTip = "请输入提现金额";

        // The default tip stays when the minimum is null or zero.
        if (DWData.minAmount != null && DWData.minAmount.compareTo(BigDecimal.ZERO) != 0) {
            amountTip = ("提现金额须大于" + DWData.minAmount + "元");
        }
        String bottomTip = activity.getString(R.string.epaysdk_default_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal);

        DepositWithdrawController controller = ControllerRouter.getController("dw");
        WalletController walletController = ControllerRouter.getController("wallet");

        // A cbg balance takes precedence over wallet channel 3. Both of these variants also show
        // the withdraw hand fee.
        if (controller != null && controller.getCbgBalanceInfo() != null) {
            bottomTip = activity.getString(R.string.epaysdk_cbg_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal, DWData.withdrawHandFee);
        }else if(walletController!=null && walletController.channel == 3){
            bottomTip = activity.getString(R.string.epaysdk_market_withdraw_bottom_tip, DWData.canWithdrawAmount, DWData.limitPerDeal, DWData.withdrawHandFee);
        }

        activity.updatePageView("提现", bottomTip, amountTip, false, "提现金额");

        // A negative index means no card is selected, so the bank fields are cleared.
        if (DepositWithdrawController.selectedCardIndex < 0) {
            activity.updateBankInfo("", "", "", "");
        } else {
            activity.updateBankInfo(Card.getSelectedCardType(DepositWithdrawController.selectedCardIndex), Card.getSelectedCardBankName(DepositWithdrawController.selectedCardIndex), Card.getSelectedCardTail(DepositWithdrawController.selectedCardIndex), Card.getSelectedCardFinishDesp(DepositWithdrawController.selectedCardIndex));
        }
    }

    @Override
    public void onCardSelected(int index) {
        // An index at or past the card count is treated as the add-card entry. Tapping an unusable
        // card changes nothing and leaves the sheet open.
        if (index >= Card.cardsLength()) {
            activity.promptAddCard();
            activity.hideCardSheet();
        } else if (Card.isSelectedCardUsable(index)) {
            DepositWithdrawController.selectedCardIndex = index;
            activity.updateBankInfo(Card.getSelectedCardType(index), Card.getSelectedCardBankName(index), Card.getSelectedCardTail(index), Card.getSelectedCardFinishDesp(index));
            activity.hideCardSheet();
        }
    }

    /**
     * Tips clicks are ignored on the withdraw page.
     */
    @Override
    public void onTipsClick() {
    }
}
