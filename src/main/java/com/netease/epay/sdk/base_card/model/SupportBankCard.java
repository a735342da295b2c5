package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

/** A card type of a bank that can be bound (and paid with), its agreement and its coupon. */
public class SupportBankCard {
    public String bankId;
    public String cardType;
    public String cardTypeName;
    public SignAgreementInfo agreementInfo;
    public SupportCouponInfo couponInfo;
}
