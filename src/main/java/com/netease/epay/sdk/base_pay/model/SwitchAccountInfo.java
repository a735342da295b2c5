/*
 * A fixed list row with no data of its own: constant title, the platform rotate icon, and no
 * label, description or icon URL.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.IPayChooser;

/** The "pay from another account" row of the pay method list. */
public class SwitchAccountInfo implements IPayChooser {
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return "切换账号付款";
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
        return android.R.drawable.ic_menu_rotate;
    }

    @Override
    public boolean isUsable() {
        // Always reports usable; nothing in the class can disable it.
        return true;
    }
}
