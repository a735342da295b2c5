/*
 * Picks and starts the wallet module's entry screen and ends the flow. The constructor reads
 * "channel" from the params. Unless the value is 2, it replaces it by login type: market becomes
 * 3, and channel-wallet or third-party becomes 1. start() opens the bank-card list for channel 2
 * and otherwise passes the channel to the transparent activity. deal() finishes either by exiting
 * the SDK or by returning the event code to the callback, and onDestroy clears the account cache.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;

import account.withdraw.AccountCache;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.ui.WalletBankCardListActivity;
import com.netease.epay.sdk.wallet.ui.WalletTransparentActivity;

import org.json.JSONObject;

/**
 * 钱包模块控制器
 */
public class WalletController extends BaseController {
    // 2 进入 WalletBankCardListActivity，其余进入 WalletTransparentActivity
    public int channel = 0;

    /**
     * A null param leaves channel at 0; other login types, or no credentials, keep the parsed
     * value.
     */
    public WalletController(JSONObject param, ControllerCallback callback) {
        super(param, callback);
        if (param != null) {
            channel = param.optInt("channel", 0);
        }
        // 银行卡列表渠道保持不变，否则按登录类型调整渠道
        if (!isBankCardListChannel()) {
            // For example, channel 0 with a market login becomes 3, while channel 2 with a market
            // login stays 2.
            if (isMarketLogin()) {
                channel = 3;
            } else if (isChannelLogin()) {
                channel = 1;
            }
        }
    }

    private boolean isBankCardListChannel() {
        return channel == 2;
    }

    private boolean isChannelLogin() {
        // Returns false when no user credentials are set on the bus.
        return BaseData.getBus().userCredentials != null && (UserCredentialsInternal.LoginType.CHANNELWALLET.equals(BaseData.getBus().userCredentials.getLoginType())
                || UserCredentialsInternal.LoginType.THIRD_PARTY.equals(BaseData.getBus().userCredentials.getLoginType()));
    }

    private boolean isMarketLogin() {
        return BaseData.getBus().userCredentials != null && UserCredentialsInternal.LoginType.MARKET.equals(BaseData.getBus().userCredentials.getLoginType());
    }

    @Override
    public void deal(BaseEvent event) {
        // Without a callback, it resets the wallet state and reports SUCCESS whatever event.code
        // is; with a callback, event.code is forwarded.
        if (callback == null) {
            CoreData.biz = BizType.BIZ_WALLET;
            CoreData.isOnWalletMode = false;
            exitSDK(new BaseEvent(ErrorConstant.SUCCESS, null));
        } else {
            exitByCallBack(new ControllerResult(event.code, null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The account cache is cleared after the base cleanup, so it never outlives the
        // controller.
        AccountCache.clear();
    }

    @Override
    public void start(Context context) {
        if (channel == 2) {
            WalletBankCardListActivity.launch(context, true);
        } else {
            WalletTransparentActivity.launch(context, channel);
        }
    }
}
