/*
 * Extends the bank-detail presenter so that, when the host's card config type is 4, done first
 * asks the server whether the card's bank allows upgrade; other types use the base done. If
 * upgrade is allowed, next() runs. If not, a message is shown, and closing it calls next() only
 * when signing is allowed. The button is disabled while the request runs and is enabled again when
 * the response arrives.
 */
package addcard;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import org.json.JSONObject;

public class UpgradeBankDetailPresenter extends CardBankDetailPresenter {
    /**
     * Stays 0 unless the host implements ICardConfigMade and returns a non-null config.
     */
    protected int upgradeType;

    public UpgradeBankDetailPresenter(CardBankDetailFragment cardBankDetailFragment) {
        super(cardBankDetailFragment);
        if (actv instanceof ICardConfigMade && ((ICardConfigMade) actv).getConfig() != null) {
            upgradeType = ((ICardConfigMade) actv).getConfig().type;
        }
    }

    @Override
    public void doneClick() {
        if (upgradeType == 4) {
            checkUpgradeAllowed();
        } else {
            super.doneClick();
        }
    }

    @Override
    public JSONObject getJsonForCard() {
        // Request params come from the add/verify-card controller; checkUpgradeAllowed adds bankId
        // to them.
        return AddOrVerifyCardController.paramsBuilder().build();
    }

    protected void checkUpgradeAllowed() {
        // With no card, nothing is sent and the button keeps its current state.
        if (card == null) {
            return;
        }
        host.setButtonEnable(false);

        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "bankId", card.bankId);

        HttpClient.startRequest("judge_bank_allow_Upgrade.htm", json, false, actv, new NetCallback<UpgradeIdentityData>() {
            @Override
            public void success(FragmentActivity activity, UpgradeIdentityData data) {
                if (data.isAllowUpgrade) {
                    next();
                } else {
                    // Copied into a local value, so the message callback acts on this response's
                    // answer.
                    boolean allowSign = data.isAllowSign;
                    OnlyMessageFragment fragment = OnlyMessageFragment.getInstance("code", data.unSupportDesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String logId, String code) {
                            if (allowSign) {
                                next();
                            }
                        }
                    });
                    fragment.show(actv.getSupportFragmentManager(), "WarningFragment");
                }
            }

            @Override
            public void onResponseArrived() {
                // Enables the button again once any response arrives, including when upgrade is
                // refused.
                host.setButtonEnable(true);
            }
        });


    }

}
