package addcard;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The card number page: the card number is looked up (query_card_bin.htm: its bank and type),
 * then the card info page asks for the holder's details.
 */
public class BaseCardPresenter implements AddCardFragment.Presenter {
    protected AddCardFragment addCardFragment;
    protected SdkActivity hostActivity;
    protected String cardNumber;

    public BaseCardPresenter(AddCardFragment fragment) {
        addCardFragment = fragment;
        hostActivity = (SdkActivity) fragment.getActivity();
    }

    @Override
    public void setShowNameFirst(boolean isShowNameFirstPage) {
        addCardFragment.initViews();
        if (isShowNameFirstPage) {
            addCardFragment.setUserName(BaseData.userName);
        }
        fillCardInfo();
    }

    /** Shows the banks that can be bound, the one-step ones apart. */
    protected void fillCardInfo() {
        HttpClient.startRequest("query_support_banks.htm", AddOrVerifyCardController.paramsBuilder().build(), false, hostActivity,
                new NetCallback<SupportBanksInfo>() {
                    @Override
                    public void success(FragmentActivity activity, SupportBanksInfo result) {
                        if (addCardFragment.getView() == null || result == null) {
                            return;
                        }
                        addCardFragment.showSupportBanks(result.supportBanks, null);
                        if (result.oneClickBanks != null && !result.oneClickBanks.isEmpty()) {
                            addCardFragment.showOneClickCards(result.oneClickBanks);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        return true;
                    }
                });
    }

    @Override
    public void onCardNumberInput(String cardNumber) {
        this.cardNumber = cardNumber;
        validateCardTail(cardNumber);
    }

    /** Looks the card number up; a card the server does not know stays on this page. */
    public void validateCardTail(String content) {
        JSONObject json = buildSignJson(content);
        HttpClient.startRequest("query_card_bin.htm", json, false, hostActivity, new NetCallback<CardBin>() {
            @Override
            public void success(FragmentActivity activity, CardBin bin) {
                startUpgradeCheck(bin.canContinue, bin.bankId, bin.bankName, bin.cardType);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                addCardFragment.setNextEnabled(true);
            }
        });
    }

    protected JSONObject buildSignJson(String cardNo) {
        JSONObject json = AddOrVerifyCardController.paramsBuilder().build();
        LogicUtil.jsonPut(json, "cardNo", cardNo);
        return json;
    }

    /** Goes on to the holder's details of the card, unless the server said it cannot be bound. */
    protected void startUpgradeCheck(boolean canContinue, String bankId, String bankName, String cardType) {
        addCardFragment.setNextEnabled(true);
        if (!canContinue || !(hostActivity instanceof FragmentLayoutActivity)) {
            return;
        }
        boolean credit = "credit".equals(cardType);
        Bundle bundle = new Bundle();
        bundle.putString("addcard_card_type", bankName + (credit ? " 信用卡" : " 储蓄卡"));
        bundle.putBoolean("addcard_is_credit", credit);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_account_name", BaseData.userName);
        CardInfoFragment fragment = new CardInfoFragment();
        fragment.setArguments(bundle);
        ((FragmentLayoutActivity) hostActivity).setContentFragment(fragment);
    }

    @Override
    public void release() {
        hostActivity = null;
    }

    /** The card number's bank and type, and whether it can be bound here. */
    static class CardBin {
        String bankId;
        String bankName;
        String cardType;
        boolean canContinue = true;
    }

    static class SupportBanksInfo {
        ArrayList<SupportCardTypeObj> supportBanks;
        ArrayList<SupportAddBank> oneClickBanks;
    }
}
