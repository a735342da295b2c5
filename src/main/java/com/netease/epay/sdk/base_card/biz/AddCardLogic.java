package com.netease.epay.sdk.base_card.biz;

/** Rules of binding a card shared by its pages. */
public class AddCardLogic {
    /** The SMS code was wrong or is no longer valid: a new one must be sent. */
    public static boolean isAuthCodeInvalid(String code) {
        return "061001".equals(code) || "061002".equals(code) || "016010".equals(code);
    }
}
