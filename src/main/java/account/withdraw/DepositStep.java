/*
 * Deposit variant of a deposit/withdraw step. The constructor reads quota texts and the remaining
 * quota from the launching intent. onAmountSubmit checks an entered amount against zero, the
 * selected card's per-transaction and daily limits and the remaining quota, then stores it as the
 * order amount and opens the verification fragment. Card choice is shared with other code through
 * DepositWithdrawController.selectedCardIndex, which onCardSelected writes and refresh and
 * onAmountSubmit read.
 */
package account.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

public class DepositStep extends DwValidateStep {
    private String totalQuotaDesc;
    private String restQuota;
    private String restQuotaDesc;

    public DepositStep(DepositWithdrawActivity activity) {
        super(activity);
        Intent intent = activity.getIntent();
        // With no intent or extras, all three quota fields stay null. refresh then shows the
        // default hint, and onAmountSubmit skips the remaining-quota check.
        if (null == intent) {
            ExceptionUtil.uploadSentry("EP0026_P");
            return;
        }
        Bundle args = intent.getExtras();
        if (null == args) {
            ExceptionUtil.uploadSentry("EP0027_P");
            return;
        }
        totalQuotaDesc = args.getString("totalQuotaDesc");
        restQuota = args.getString("restQuota");
        restQuotaDesc = args.getString("restQuotaDesc");
    }

    @Override
    public void onAmountSubmit(String amount) {
        try {
            // A null or non-numeric amount throws here; the catch reports it and shows a toast
            // instead of a dialog.
            BigDecimal bigDecimalBoughtAmount = new BigDecimal(amount);

            // compareTo ignores scale, so "0", "0.00" and any negative amount are all rejected
            // here.
            if (bigDecimalBoughtAmount.compareTo(new BigDecimal("0.00")) <= 0) {
                activity.showOnlyMessage("充值金额须大于零，请重新输入充值金额");
                return;
            }

            // Limits are checked in order: per transaction, then daily, then remaining quota, and
            // only the first failure is shown. With a 5000 limit, 6000 gets the per-transaction
            // message even if the daily limit is also exceeded.
            if (bigDecimalBoughtAmount.compareTo(Card.getSelectedCardLimitDeal(DepositWithdrawController.selectedCardIndex)) > 0) {
                activity.showOnlyMessage("已超该卡单笔充值限额（" + Card.getSelectedCardLimitDeal(DepositWithdrawController.selectedCardIndex) + "元），请尝试使用其他银行卡支付或重新输入充值金额");
                return;
            }

            if (bigDecimalBoughtAmount.compareTo(Card.getSelectedCardLimitDay(DepositWithdrawController.selectedCardIndex)) > 0) {
                activity.showOnlyMessage("已超该卡单日充值限额（" + Card.getSelectedCardLimitDay(DepositWithdrawController.selectedCardIndex) + "元），请尝试使用其他银行卡支付或重新输入充值金额");
                return;
            }

            // The remaining quota applies only when it was passed in; a non-numeric value throws
            // into the catch below.
            if (!TextUtils.isEmpty(restQuota) && bigDecimalBoughtAmount.compareTo(new BigDecimal(restQuota)) > 0) {
                activity.showOnlyMessage(activity.getString(R.string.epaysdk_deposit_amount_limit_note));
                return;

            }

            // Resetting, then adding, leaves the order amount equal to the input with at least two
            // decimals: "100.5" becomes 100.50, since add keeps the larger scale.
            BaseData.orderAmount = new BigDecimal("0.00");
            BaseData.orderAmount = BaseData.orderAmount.add(bigDecimalBoughtAmount);

            showValidateFragment(activity);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0003");
            ToastUtil.show(activity, "请输入正确的金额");
        }
    }

    @Override
    public void onTipsClick() {
        LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder()
                .setTitle("充值额度说明")
                .setMsg(totalQuotaDesc)
                .build(), activity);
    }

    @Override
    public void onCardSelected(int position) {
        // Positions at or past the card count are the add-card entry. An unusable card leaves the
        // sheet open and the selection unchanged.
        if (position >= Card.cardsLength()) {
            activity.promptAddCard();
            activity.hideCardSheet();
        } else if (Card.isSelectedCardUsable(position)) {
            DepositWithdrawController.selectedCardIndex = position;
            activity.updateBankInfo(Card.getSelectedCardType(position)
                    , Card.getSelectedCardBankName(position)
                    , Card.getSelectedCardTail(position),
                    Card.getSelectedCardLimitDesp(position));
            activity.hideCardSheet();
        }
    }

    @Override
    public void refresh() {
        // When remaining-quota text exists, it replaces the default input hint, and the flag tells
        // the page it is showing.
        boolean hasResidueAmount = !TextUtils.isEmpty(restQuotaDesc);
        activity.updatePageView("充值", DWData.note, hasResidueAmount ? restQuotaDesc : "请输入充值金额(元)",
                hasResidueAmount, "充值金额");
        // A negative index means no card is chosen, so the bank row is blanked.
        if (DepositWithdrawController.selectedCardIndex < 0) {
            activity.updateBankInfo("", "", "", "");
        } else {
            activity.updateBankInfo(Card.getSelectedCardType(DepositWithdrawController.selectedCardIndex)
                    , Card.getSelectedCardBankName(DepositWithdrawController.selectedCardIndex)
                    , Card.getSelectedCardTail(DepositWithdrawController.selectedCardIndex)
                    , Card.getSelectedCardLimitDesp(DepositWithdrawController.selectedCardIndex));
        }
    }
}
