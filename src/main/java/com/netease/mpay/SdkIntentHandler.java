package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.task.AccountStatusTask;

/**
 * Payment entry that starts with an account status check, built from the ChannelPaymentSource
 * credentials and the current account token.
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
                ((ChannelPaymentSource) params).uid, this)
                .execute();
    }
}
