/*
 * Runs the SMS pay page. sendSms asks send_auth_code.htm to send a code for the order, adding the
 * card's quickPayId when a card is chosen, and keeps the returned chargeId. submit packs the
 * entered code with that chargeId and forwards it to the fragment. chargeId stays null until a
 * send succeeds.
 */
package app.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The SMS pay page's presenter: sends the code to the card's (or the account's) phone and pays
 * with the code entered.
 */
public class SmsVerifyPresenter implements SmsVerifyFragment.SmsCallback {
    private final SmsVerifyFragment fragment;
    /**
     * A successful send sets this, and each newer send replaces it; submit reads it.
     */
    private String chargeId;

    public SmsVerifyPresenter(SmsVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void init() {
        if (PayData.nowPayChooser instanceof Card) {
            // bankSend is passed to the page only when the chosen method is a card.
            fragment.setBankSend(((Card) PayData.nowPayChooser).bankSend);
        }
    }

    @Override
    public void submit(String sms) {
        JSONObject json = new JSONObject();
        // The code goes out as an sms challenge for the order, tied by chargeId to the send that
        // produced it.
        LogicUtil.jsonPut(json, "challengeType", "sms");
        LogicUtil.jsonPut(json, "authcode", sms);
        LogicUtil.jsonPut(json, "chargeId", chargeId);
        LogicUtil.jsonPut(json, "bizType", "order");
        fragment.forwardJsonData(json);
    }

    @Override
    public void sendSms() {
        JSONObject json = new JsonBuilder().build();
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(json, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        LogicUtil.jsonPut(json, "orderId", com.netease.epay.sdk.base.core.BaseData.getBus().orderId);
        HttpClient.startRequest("send_auth_code.htm", json, false, fragment.getActivity(), new NetCallback<SmsCode>() {
            @Override
            public void success(FragmentActivity activity, SmsCode result) {
                // A null result clears chargeId, so a later submit carries none.
                chargeId = result == null ? null : result.chargeId;
                String mobile = PayData.nowPayChooser instanceof Card ? ((Card) PayData.nowPayChooser).mobilePhone : null;
                // Without a card phone the hint only asks for the code; with one it names the
                // formatted number.
                fragment.showSmsHint(true, mobile == null ? "请输入短信验证码" : "验证码已发送至" + LogicUtil.formatPhoneNumber(mobile));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // After the base callback reports the failure, the hint tells the user to fetch a
                // code first.
                fragment.showSmsHint(false, "请先获取验证码");
            }
        });
    }
}
