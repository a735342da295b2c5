/*
 * A phone or oil card top-up's charged amount and arrival time, as text.
 */
package com.netease.epay.sdk.depositwithdraw.model;

public class DepositPhoneOilCard {
    public String chargeAmount;
    public String chargeArrivalTime;
}
