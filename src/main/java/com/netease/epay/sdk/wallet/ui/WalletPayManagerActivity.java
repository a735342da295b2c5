/*
 * Supplies the payment-management screen's settings from the static AccountCache: fingerprint
 * payment, short password, protection phone and self-help entry are read from it and written back
 * to it without any request. refresh fetches account details according to the wallet controller's
 * channel, stores the response in AccountCache and then calls the inherited refreshViewState, so
 * the getters return data from the latest successful response.
 */
package com.netease.epay.sdk.wallet.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import account.withdraw.AccountCache;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

/**
 * @description 支付管理页
 */
public class WalletPayManagerActivity extends AbsManagerActivity {


    /**
     * Reads the cached value; it reflects the last stored account response or a later local
     * update.
     */
    @Override
    public boolean isOpenFingerprintPay() {
        return AccountCache.getOpenFingerprintPay();
    }

    @Override
    public boolean isCanSetFingerprintPay() {
        return AccountCache.getCanSetFingerprintPay();
    }

    @Override
    public boolean hasShortPwd() {
        return AccountCache.getHasShortPwd();
    }

    @Override
    public boolean hasProtect() {
        return AccountCache.isSafeProtected();
    }

    @Override
    public boolean isFreePassProtect() {
        return AccountCache.isFreePassProtect();
    }

    @Override
    public String getMaskProtectPhone() {
        return AccountCache.getMaskProtectPhone();
    }

    @Override
    public void setMaskProtectPhone(String phone) {
        AccountCache.setMaskProtectPhone(phone);
    }

    @Override
    public void updateIsOpenFingerprintPay(boolean isOpen) {
        // Updates only the cache; no request is sent here.
        AccountCache.setOpenFingerprintPay(isOpen);
    }

    @Override
    public boolean showModifyPhoneEntrence() {
        return AccountCache.isProtectPhoneShown();
    }

    @Override
    public void updateHasShortPwd(boolean hasShortPwd) {
        AccountCache.setHasShortPwd(hasShortPwd);
    }

    @Override
    public boolean showSelfHelpEntrence() {
        return AccountCache.isIdentifiedWithSelfHelp();
    }

    @Override
    public String getSelfHelperUrl() {
        // Returns the CBG self-help URL when present, and an empty string when there is no CBG
        // detail or its URL is empty, so callers never receive null.
        if (AccountCache.cbgAccountDetail != null && !TextUtils.isEmpty(AccountCache.cbgAccountDetail.selfHelpUrl))
            return AccountCache.cbgAccountDetail.selfHelpUrl;
        return "";
    }

    @Override
    protected void refresh() {
        WalletController walletController = ControllerRouter.getController("wallet");
        // Without a registered "wallet" controller no request is made and the cache stays as it
        // is.
        if (walletController == null) {
            return;
        }
        final JSONObject params = new JsonBuilder().build();
        // Channel 0 loads main.htm into accountDetail; channel 1 loads the merchant wallet balance
        // into cbgAccountDetail; any other channel only uploads a Sentry code and fetches nothing.
        switch (walletController.channel) {
            case 0:
                HttpClient.startRequest("main.htm", params, false, this, new NetCallback<AccountDetail>() {
                    @Override
                    public void success(FragmentActivity target, AccountDetail rsp) {
                        AccountCache.accountDetail = rsp;
                        refreshViewState();
                    }
                });
                break;
            case 1:
                // The walletType field is added to the shared params only for the channel 1
                // request.
                LogicUtil.jsonPut(params, "walletType", "CBG_WALLET");
                HttpClient.startRequest("get_merchant_wallet_balance.htm", params, false, this, new NetCallback<CBGAccountDetail>() {
                    @Override
                    public void success(FragmentActivity target, CBGAccountDetail rsp) {
                        AccountCache.cbgAccountDetail = rsp;
                        refreshViewState();
                    }
                });
                break;
            default:
                ExceptionUtil.uploadSentry("EP0025");
                break;
        }


    }

}
