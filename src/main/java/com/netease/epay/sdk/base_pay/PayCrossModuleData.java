package com.netease.epay.sdk.base_pay;

/** State shared by the pay and card modules during one pay. */
public class PayCrossModuleData {
    /** A card was bound during the pay, but the pay itself did not go through with it. */
    public static boolean isOnlyAddCardSucc;
}
