package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;
import com.netease.epay.sdk.pay.R;

/**
 * The wallet balance as a pay method of the cashier: its amount, whether it can pay this order
 * ("USEABLE"/"true") and why not (msg).
 */
public class BalanceInfo implements IPayChooser, PayChooserLinkListener {
    public String amount;
    public String useable;
    public String msg;
    /** The page that installs the certificate balance pay needs ("NEED_CERTIFICATE"). */
    public String certificateUrl;
    /** Shown in the pay method list at all. */
    public boolean display = true;

    /** The order's balance can pay it. */
    public static boolean isBalanceUsable() {
        return PayData.balanceInfo != null && PayData.balanceInfo.isUsable();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return "账户余额" + (TextUtils.isEmpty(amount) ? "" : "（¥" + amount + "）");
    }

    @Override
    public String getDesp() {
        return isUsable() ? null : msg;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return android.R.drawable.ic_menu_agenda;
    }

    @Override
    public boolean isUsable() {
        return "USEABLE".equalsIgnoreCase(useable) || "true".equalsIgnoreCase(useable) || "1".equals(useable);
    }

    /** The fix offered for a balance that needs a certificate or an upgrade first. */
    @Override
    public int getLinkTextRes() {
        if ("NEED_INSTALL_CERTIFICATE".equals(useable) || "NEED_CERTIFICATE".equals(useable)) {
            return R.string.epaysdk_install_certificate;
        } else if ("NEED_UPGRADE".equals(useable)) {
            return R.string.epaysdk_go_upgrade;
        }
        return 0;
    }
}
