/*
 * Builds a pay-method row from server strings, with a fixed fallback title and the platform add
 * icon; FirstBindCardInfo extends it.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.IPayChooser;

/** "Pay with a new card": usable ("USEABLE") unless the server says why not (msg). */
public class NewBindCardInfo implements IPayChooser {
    public String msg;
    public String useable;
    public String title;
    public String iconUrl;

    public boolean isEnable() {
        // Exact, case-sensitive match: null, "useable" or "true" leave it disabled, unlike
        // BalanceInfo's looser test.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return title != null ? title : "添加银行卡付款";
    }

    @Override
    public String getDesp() {
        // Returned whether or not the method is usable, unlike BalanceInfo, which drops its
        // message when usable.
        return msg;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int getIconDefaultRes() {
        return android.R.drawable.ic_input_add;
    }

    @Override
    public boolean isUsable() {
        return isEnable();
    }
}
