/*
 * Plain public fields filled from the server's answer, plus a nested Amount that implements
 * Parcelable so the amounts can be passed between Android components. Amount writes and reads its
 * six fields in one fixed order and carries the boolean as a single byte.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of sending the SMS of binding a card and paying with it: the ids the code is checked
 * under, and the order's amounts with that card.
 */
public class AddCardInfoPay {
    public String quickPayId;
    public String chargeId;
    public String attach;
    public String paySchemaId;
    public String bankId;
    public String mobilePhone;
    public Amount amount;

    public static class Amount implements Parcelable {
        public String orderAmount;
        public String payOrderAmount;
        public String deductionAmount;
        public String prepayAmount;
        public boolean hasRandomPromotion;
        public String randomPromotionDesc;

        public Amount() {
        }

        /**
         * Reads in writeToParcel's order; a field added to one must go at the same position in the
         * other, or later fields come from the wrong slot.
         */
        protected Amount(Parcel in) {
            orderAmount = in.readString();
            payOrderAmount = in.readString();
            deductionAmount = in.readString();
            prepayAmount = in.readString();
            // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
            hasRandomPromotion = in.readByte() != 0;
            randomPromotionDesc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderAmount);
            dest.writeString(payOrderAmount);
            dest.writeString(deductionAmount);
            dest.writeString(prepayAmount);
            dest.writeByte((byte) (hasRandomPromotion ? 1 : 0));
            dest.writeString(randomPromotionDesc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this public static CREATOR to rebuild Amount objects and arrays from a
         * Parcel.
         */
        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };
    }
}
