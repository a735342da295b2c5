/*
 * The top-up card query answer: the transfer and reminder agreements to sign, and the card kinds
 * offered, each with its face values.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

public class QueryRechargeCards {
    public AgreementInfos agreementInfos;
    public ArrayList<RechargeCard> rechargeCardsServiceInfo;

    public static class AgreementInfos {
        public SignAgreementInfo transferAgreement;
        public SignAgreementInfo reminderAgreement;
    }
}
