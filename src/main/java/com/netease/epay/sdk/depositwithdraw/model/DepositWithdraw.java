package com.netease.epay.sdk.depositwithdraw.model;

/**
 * A deposit or withdraw as the server took it.
 */
public class DepositWithdraw {
    public String withdrawId;
    public String totalAmount;
    public String actualAmount;
    public String handFee;
    public String finishTimeDesc;
}
