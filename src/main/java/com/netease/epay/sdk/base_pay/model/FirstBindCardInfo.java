package com.netease.epay.sdk.base_pay.model;

/** A bank offered for binding a first card while paying, possibly signed through the bank's gate. */
public class FirstBindCardInfo extends NewBindCardInfo {
    public String bankStyleId;
    public String bankName;
    public boolean supportGateSign;

    @Override
    public String getTitle() {
        return bankName != null ? bankName + "快捷支付" : super.getTitle();
    }
}
