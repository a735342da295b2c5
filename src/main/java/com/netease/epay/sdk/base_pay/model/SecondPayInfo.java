package com.netease.epay.sdk.base_pay.model;

import java.io.Serializable;

/** Why a pay failed and what to pay with instead ("switchCard", "switchSplitPay", ...). */
public class SecondPayInfo implements Serializable {
    public String failReason;
    public String secondPayGuideMsg;
    public String recommendSwitchPayMethod;
    public String quickPayId;
    public String bankStyleId;
    public String supportGateSign;
}
