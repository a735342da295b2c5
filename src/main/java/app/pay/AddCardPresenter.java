/*
 * start builds the views, fills the holder name and asks for the one-step banks. submitCardNumber
 * strips spaces and posts the number with the order id. A good answer swaps in SmsCodeFragment
 * with the answer's ids and the request's own JSON as a string. The next button is disabled while
 * the send is in flight and enabled again on either outcome. init is the overridable step that
 * fills the page before the bank list is requested.
 */
package app.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.card.SmsCodeFragment;

import org.json.JSONObject;

/**
 * The card number page of paying with a new card: offers the banks of one-step binding, and sends
 * the number for binding and paying (send_sign_pay_authcode.htm); the SMS page of the card's
 * phone comes next.
 */
public class AddCardPresenter {
    protected AddCardFragment fragment;

    public AddCardPresenter(AddCardFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        fragment.initViews();
        init();
        HttpClient.startRequest("query_gate_sign_bank_list.htm", new JsonBuilder().addBizType().build(), false,
                fragment.getActivity(), new NetCallback<QuerySupportAddBanksInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QuerySupportAddBanksInfo result) {
                        // A torn-down view, or a missing or empty list, shows nothing.
                        if (fragment.getView() != null && result != null && result.supportBanks != null
                                && !result.supportBanks.isEmpty()) {
                            fragment.showOneKeyCards(result.supportBanks);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        return true;
                    }
                });
    }

    protected void init() {
        fragment.setNameContent(BaseData.userName);
    }

    public void submitCardNumber(String cardNumber) {
        // Spaces from the formatted input are removed, so "6222 0000 1111" becomes "622200001111";
        // a null number is sent as an empty string.
        submitCardNo(cardNumber == null ? "" : cardNumber.replace(" ", ""));
    }

    public void submitCardNo(String cardNo) {
        // Final so the callback can pass this same JSON, as a string, to the SMS page.
        final JSONObject params = buildParams(cardNo);
        fragment.setNextEnabled(false);
        HttpClient.startRequest("send_sign_pay_authcode.htm", params, false, fragment.getActivity(), new NetCallback<AddCardInfoPay>() {
            @Override
            public void success(FragmentActivity activity, AddCardInfoPay info) {
                fragment.setNextEnabled(true);
                if (activity instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) activity).setContentFragment(SmsCodeFragment.newInstance(2, info.bankId,
                            info.mobilePhone, info.quickPayId, info.attach, info.chargeId, info.amount,
                            params.toString(), info.paySchemaId));
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                fragment.setNextEnabled(true);
            }
        });
    }

    protected JSONObject buildParams(String cardNo) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "cardNo", cardNo);
        // bizType is put again after addBizType, so "order" is the value sent.
        LogicUtil.jsonPut(params, "bizType", "order");
        // Reads the order id from BaseData.getBus(), which must hold the current order when this
        // runs.
        LogicUtil.jsonPut(params, "orderId", BaseData.getBus().orderId);
        return params;
    }

    /** The page is gone: answers still on the way change nothing. */
    public void destroy() {
    }
}
