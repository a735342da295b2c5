package com.netease.mpay.codescanner;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.LoginManager;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.storage.AccountStore;

/**
 * Pays an order read from a scanned code on the phone: the game's checkout opens on the order for
 * the account it belongs to, under the game, app channel and config of the scan, and the checkout's
 * outcome goes to the callback as a game's own order's would.
 */
public class ScanCodeFlow {
    private final Activity activity;
    private final BaseIntentParams.AccountParams source;

    public ScanCodeFlow(Activity activity, MpayConfig config, String gameId, String channel) {
        this.activity = activity;
        this.source = new BaseIntentParams.AccountParams(gameId, channel, config);
    }

    /**
     * Opens the checkout on orderId for the account (logged in on the device deviceId), which
     * becomes the current one of the scan's channel, so the checkout's requests carry its session.
     * payMethod names the one channel to pay with; null lets the user choose among the order's
     * channels.
     */
    public void startPay(String orderId, String deviceId, Account account, String payMethod, PaymentCallback callback) {
        new AccountStore(activity, source.appId).accounts().save(account, source.channel, true);
        ActivityLauncher.launch(activity, LoginManager.getSelectPayChannelActivity(activity, source.appId),
                new CallbackPaymentSource(source, account.uid, orderId, payMethod, payMethod != null, callback));
    }
}
