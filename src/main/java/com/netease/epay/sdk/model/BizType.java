package com.netease.epay.sdk.model;

/**
 * The business the SDK runs now: its number (reported to the caller as EpayEvent.biztype) and the
 * bizType value the server gets.
 */
public enum BizType {
    BIZ_Epay(1, "order"),
    BIZ_DEPOSIT(2, "recharge"),
    BIZ_WITHDRAW(3, "withdraw"),
    BIZ_WALLET(4, "wallet"),
    BIZ_ADD_CARD(5, "addCard"),
    BIZ_SET_PWD(6, "setPwd"),
    BIZ_MODIFY_PWD(7, "modifyPwd"),
    BIZ_FORGET_PWD(8, "forgetPwd"),
    BIZ_UNION_PAY(802, "order"),
    BIZ_OPEN_MELDATO(962, "openMeldaTo"),
    BIZ_MELDATO(963, "meldaTo");

    private final int type;
    private final String netVal;

    BizType(int type, String netVal) {
        this.type = type;
        this.netVal = netVal;
    }

    public int type() {
        return type;
    }

    /** The bizType sent to the server; with forPay the pay flows all send "order". */
    public String getEpayNetReqVal(boolean forPay) {
        return forPay ? "order" : netVal;
    }
}
