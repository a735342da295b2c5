package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.task.AccountStatusTask;

/**
 * Huabei payment: Alipay's page with the order's Huabei parameters (account token and order id).
 */
public class SdkIntentHandler extends AlipayActivity {

    public SdkIntentHandler(FragmentActivity base) {
        super(base);
    }

    @Override
    protected void launchPaymentTask() {
        // params must be a ChannelPaymentSource, or the cast throws.
        new AccountStatusTask(activity, ((ChannelPaymentSource) params).getGameId(),
                ((ChannelPaymentSource) params).getChannel(), account.token,
                ((ChannelPaymentSource) params).orderId, this)
                .execute();
    }
}
