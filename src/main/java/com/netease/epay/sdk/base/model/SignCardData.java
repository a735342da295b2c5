package com.netease.epay.sdk.base.model;

/** The answer of binding a card (sign.htm): the card now bound. */
public class SignCardData {
    public Card cardInfo;
}
