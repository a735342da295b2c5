/*
 * Loads the user's quick-pay cards and limits, picks the starting card and opens the
 * deposit/withdraw activity. loadCards chooses the list endpoint by biz type. On success it fills
 * the shared static BaseData and DWData fields that the later screens read. Withdraw (type 3)
 * opens the activity at once. Any other type first fetches the charge quota, and that result, or
 * its failure, becomes the extras of the launched activity. startDepositWithdraw sets the shared
 * selected card index, starts DepositWithdrawActivity with CLEAR_TOP and finishes the calling
 * activity.
 */
package account.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.model.GetQuota;
import com.netease.epay.sdk.depositwithdraw.model.WalletCard;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class WithdrawLauncher {
    private SdkActivity activity;
    /**
     * Quick-pay id of the card to preselect; a null or empty id falls back to the first card.
     */
    private String selectedCardId;

    public WithdrawLauncher(SdkActivity activity, String selectedCardId) {
        this.activity = activity;
        this.selectedCardId = selectedCardId;
    }

    public void loadCards() {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        String url;
        if (CoreData.biz.type() == 2) {
            url = "get_charge_quickPay_list.htm";
        } else if (CoreData.biz.type() == 3) {
            url = "get_withdraw_quickPay_list.htm";
        } else {
            url = "";
        }

        // useWallet is false only when wallet mode is off and AppUtils.isEpayApp(activity) is
        // true. The same flag is passed to both the card request and the quota request.
        final boolean useWallet = !(!CoreData.isOnWalletMode && AppUtils.isEpayApp(activity));

        HttpClient.startRequest(url, jsonObject, true, activity, new NetCallback<WalletCard>() {
            @Override
            public void success(FragmentActivity activity, WalletCard walletCard) {
                // These statics must be set before the activity starts, because later steps read
                // them; SmsPresenter, for example, sends BaseData.hasShortPwd.
                BaseData.cardInfos = walletCard.cardInfos;

                DWData.note = walletCard.note;
                // The server sends the amounts as strings, and getBigDecimalFromString converts
                // each one.
                DWData.minAmount = LogicUtil.getBigDecimalFromString(walletCard.minAmount);
                DWData.canWithdrawAmount = LogicUtil.getBigDecimalFromString(walletCard.canWithdrawAmount);
                DWData.limitPerDeal = LogicUtil.getBigDecimalFromString(walletCard.limitPerDeal);

                DWData.withdrawHandFee = LogicUtil.getBigDecimalFromString(walletCard.handleFee);
                DWData.validateType = walletCard.validateType;
                // True only when validateType is exactly "shortPwd"; a null type gives false.
                BaseData.hasShortPwd = "shortPwd".equals(DWData.validateType);
                BaseData.accountMobile = walletCard.mobilePhone;

                if (CoreData.biz.type() == 3) {
                    startDepositWithdraw(null);
                } else {
                    loadQuota(useWallet);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                super.onUnhandledFail(activity, newBaseResponse);
                DepositWithdrawController dwController = ControllerRouter.getController("dw");
                if (dwController != null) {
                    // Uses the launcher's own activity, since the callback's activity parameter
                    // shadows the field.
                    dwController.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, WithdrawLauncher.this.activity));
                }
            }

            @Override
            public boolean parseFailureBySelf(final NewBaseResponse newBaseResponse) {
                // Sends the same start broadcast as startDepositWithdraw before the suggest helper
                // runs. The helper's return value decides whether the failure counts as handled.
                LocalBroadcastManager.getInstance(WithdrawLauncher.this.activity).sendBroadcast(new Intent("com.netease.epay.sdk.pay.start"));
                BankCardSuggestHelper suggestHelper = BankCardSuggestHelper.create();
                return suggestHelper.handleSuggestAction(WithdrawLauncher.this.activity, newBaseResponse);
            }
        }, useWallet);
    }

    private void loadQuota(final boolean useWallet) {
        JSONObject jsonObject = new JsonBuilder().build();
        HttpClient.startRequest("get_charge_quota.htm", jsonObject, false, activity, new NetCallback<GetQuota>() {
            @Override
            public void success(FragmentActivity activity, GetQuota getQuota) {
                // A missing quota or chargeQuota still launches the activity, with all four quota
                // extras null.
                if (getQuota != null && getQuota.chargeQuota != null) {
                    GetQuota.ChargeQuota chargeQuota = getQuota.chargeQuota;
                    startDepositWithdraw(buildQuotaBundle(chargeQuota.totalQuota, chargeQuota.totalQuotaDesc, chargeQuota.restQuota, chargeQuota.restQuotaDesc));
                } else {
                    startDepositWithdraw(buildQuotaBundle(null, null, null, null));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                // A quota failure does not block the launch, and returning true stops the default
                // failure handling.
                startDepositWithdraw(buildQuotaBundle(null, null, null, null));
                return true;
            }
        }, useWallet);
    }

    /**
     * Builds the extras that DepositWithdrawActivity receives; any null argument is stored as a
     * null string under its key.
     */
    private Bundle buildQuotaBundle(String totalQuota, String totalQuotaDesc, String restQuota, String restQuotaDesc) {
        Bundle arg = new Bundle();
        arg.putString("totalQuota", totalQuota);
        arg.putString("totalQuotaDesc", totalQuotaDesc);
        arg.putString("restQuota", restQuota);
        arg.putString("restQuotaDesc", restQuotaDesc);
        return arg;
    }

    private void startDepositWithdraw(Bundle arg) {
        // The index chosen here is stored statically in DepositWithdrawController.selectedCardIndex, and every
        // later step reads it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.netease.epay.sdk.pay.start"));
        // A negative index means no quick-pay card is selected
        DepositWithdrawController.selectedCardIndex = -1;
        // Example: with cards A, B and C and selectedCardId equal to B's quick-pay id, the index
        // becomes 1. No match, or an empty id, keeps 0. With no cards the index stays -1.
        if (Card.hasCards()) {
            DepositWithdrawController.selectedCardIndex = 0;
            if (!TextUtils.isEmpty(selectedCardId)) {
                for (int i = 0; i < Card.cardsLength(); i++) {
                    if (selectedCardId.equals(Card.getSelectedCardBankQuickPayId(i))) {
                        DepositWithdrawController.selectedCardIndex = i;
                        break;
                    }
                }
            }
            // An unusable chosen card leaves no card selected.
            if (!Card.isSelectedCardUsable(DepositWithdrawController.selectedCardIndex)) DepositWithdrawController.selectedCardIndex = -1;
        }

        Intent intent = new Intent(activity, DepositWithdrawActivity.class);
        // CLEAR_TOP removes activities above an existing DepositWithdrawActivity instead of
        // stacking a second one. The calling activity is then finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (arg != null) {
            intent.putExtras(arg);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
