/*
 * Runs a server check on whether the chosen bank allows upgrade, and only then hands over to the
 * base card presenter's upgrade check. If upgrade is allowed, the base check runs at once. If not,
 * a message is shown, and closing it runs the base check only when signing is allowed. When
 * signing is refused, a failed-result tracking event is also sent. The next button is disabled
 * while the request runs and is enabled again when the response arrives.
 */
package addcard;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankUpgradePresenter extends BaseCardPresenter {

    public BankUpgradePresenter(AddCardFragment fragment) {
        super(fragment);
    }

    /**
     * Set from the latest response just before the message is shown, and read later when that
     * message is closed.
     */
    boolean signAllowed;

    @Override
    protected void startUpgradeCheck(final boolean canContinue, final String bankId, final String bankName, final String cardType) {
        // Without a bank id the server check is skipped and the base behaviour runs directly.
        if (TextUtils.isEmpty(bankId)) {
            super.startUpgradeCheck(canContinue, bankId, bankName, cardType);
            return;
        }

        // Stays disabled until onResponseArrived enables it again.
        addCardFragment.setNextEnabled(false);
        JSONObject json = AddOrVerifyCardController.paramsBuilder().build();
        LogicUtil.jsonPut(json, "bankId", bankId);

        HttpClient.startRequest("judge_bank_allow_Upgrade.htm", json, false, hostActivity, new NetCallback<UpgradeIdentityData>() {

            @Override
            public void success(FragmentActivity activity, UpgradeIdentityData data) {
                if (data.isAllowUpgrade) {
                    // The qualified super call reaches the base implementation from inside the
                    // anonymous callback; a plain call would re-enter this override and send the
                    // request again.
                    BankUpgradePresenter.super.startUpgradeCheck(canContinue, bankId, bankName, cardType);
                } else {
                    signAllowed = data.isAllowSign;
                    OnlyMessageFragment fragment = OnlyMessageFragment.getInstance("code", data.unSupportDesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String logId, String code) {
                            if (signAllowed) {
                                BankUpgradePresenter.super.startUpgradeCheck(canContinue, bankId, bankName, cardType);
                            }
                        }
                    });
                    fragment.show(hostActivity.getSupportFragmentManager(), "WarningFragment");

                    // 不允许签约时补充失败埋点
                    if (!signAllowed) {
                        Map<String, String> ubtMap = new HashMap<>();
                        // Only the digit count is tracked here, not the card number itself.
                        ubtMap.put("cardNum", String.valueOf(cardNumber.length()));
                        // Only the first 6 digits (the BIN) go into tracking; shorter numbers are sent
                        // whole, e.g. 16 digits give cardNum "16" and a 6-digit prefix.
                        ubtMap.put("cardPrefix", cardNumber.length() > 6 ? cardNumber.substring(0, 6) : cardNumber);
                        ubtMap.put("result", "FAILED");
                        ubtMap.put("errorSource", "after");
                        ubtMap.put("errorCode", "code");
                        ubtMap.put("errorMsg", data.unSupportDesc);
                        ubtMap.put("frid", clientRequestId);
                        addCardFragment.trackEvent("normalBind", "nextButton", "callResult", ubtMap);
                    }
                }
            }

            @Override
            public void onResponseArrived() {
                // Enables the button again once any response arrives, so a refused bank still
                // leaves next usable.
                addCardFragment.setNextEnabled(true);
            }
        });
    }
}
