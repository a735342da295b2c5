package com.netease.epay.sdk.base_pay.model;

import java.util.List;

/** Prepaid cards that can pay part of the order; selected is the user's choice to use them. */
public class PrepayInfo {
    public static boolean selected;
    public boolean isUseable;
    public String deductionAmount;
    public List<PrepayCard> precardList;

    public static class PrepayCard {
        public String cardName;
        public String balance;
    }
}
