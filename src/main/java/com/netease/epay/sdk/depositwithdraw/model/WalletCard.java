/*
 * The card list answer for deposit and withdraw: the user's cards, phone number, and the limits
 * and note, all as strings.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

public class WalletCard {
    public ArrayList<Card> cardInfos;
    public String note;
    public String minAmount;
    public String canWithdrawAmount;
    public String limitPerDeal;
    public String handleFee;
    public String validateType;
    public String mobilePhone;
}
