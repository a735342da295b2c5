/*
 * Supplies a pay-method row whose only text is a fixed title; label, description and icon URL are
 * all null, and the icon is the platform's built-in add drawable.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.model.IPayChooser;

/** The "pay with a new card" method: choosing it opens the add-card pay page. */
public class PayChooserImpl implements IPayChooser {

    public static PayChooserImpl newInstance() {
        return new PayChooserImpl();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return "添加银行卡付款";
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return android.R.drawable.ic_input_add;
    }

    @Override
    public boolean isUsable() {
        // Always usable, unlike NewBindCardInfo, whose state comes from the server.
        return true;
    }
}
