/*
 * Holder for a list of Card objects; cardInfos is null until assigned.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

public class QuickpayCardsArray {
    public ArrayList<Card> cardInfos;
}
