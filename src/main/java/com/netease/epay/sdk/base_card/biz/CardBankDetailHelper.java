/*
 * Shows the card-bank detail fragment inside a FragmentLayoutActivity, built from the
 * supported-banks JSON. If no identity info is cached in BaseData, it first requests
 * "get_identity_info.htm" and caches the returned identity and true name. The fragment is then
 * shown whether that request succeeds or ends in an unhandled failure.
 */
package com.netease.epay.sdk.base_card.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.model.JsonBuilder;

public class CardBankDetailHelper {
    /**
     * Protected factory used by every path in jumpToCardBankDetail, so a subclass can override it
     * to show a different fragment.
     */
    protected FullSdkFragment getCardBankDetailFragment(String supportBanksJson) {
        return CardBankDetailFragment.getInstance(supportBanksJson);
    }

    public void jumpToCardBankDetail(FragmentLayoutActivity activity, String supportBanksJson) {
        // Identity info is fetched only when nothing is cached, so later jumps skip the network
        // call.
        if (BaseData.identityInfo == null) {
            HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, activity, new NetCallback<IdentityData>() {
                @Override
                public void success(FragmentActivity fragmentActivity, IdentityData data) {
                    if (data != null) {
                        IdentityInfo identityInfo = data.identityInfo;
                        if (identityInfo != null) {
                            // BaseData.userName and BaseData.identityInfo are set only when the
                            // response carries identity info; an empty response leaves both unset.
                            BaseData.userName = identityInfo.trueName;
                            BaseData.identityInfo = identityInfo;
                        }
                    }
                    activity.setContentFragment(CardBankDetailHelper.this.getCardBankDetailFragment(supportBanksJson));
                }

                @Override
                public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                    // A failed identity lookup does not block navigation; the detail page is still
                    // shown.
                    activity.setContentFragment(CardBankDetailHelper.this.getCardBankDetailFragment(supportBanksJson));
                }
            });
        } else {
            activity.setContentFragment(getCardBankDetailFragment(supportBanksJson));
        }
    }
}
