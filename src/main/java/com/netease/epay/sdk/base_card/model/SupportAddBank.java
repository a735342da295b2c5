package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.List;

/**
 * A bank cards can be bound with in one step: its cards, agreements and help page. Its text form
 * is its JSON, which the detail page reads back.
 */
public class SupportAddBank {
    /** The card chosen to bind and pay with, for the pay that follows. */
    public static SupportBankCard payCard;
    public String bankId;
    public String bankName;
    public String bankStyleId;
    public String iconUrl;
    public String helpAddress;
    public List<SignAgreementInfo> agreementInfos;
    public List<SupportBankCard> cards;

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
