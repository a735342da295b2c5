/*
 * Carries a failed pay's data between components as a Parcelable: six strings written and read in
 * one fixed order. supportGateSign is a string here, while FirstBindCardInfo holds the same name
 * as a boolean.
 */
package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Why a pay failed and what to pay with instead ("switchCard", "switchSplitPay", ...). */
public class SecondPayInfo implements Parcelable {
    public String failReason;
    public String secondPayGuideMsg;
    public String recommendSwitchPayMethod;
    public String quickPayId;
    public String bankStyleId;
    public String supportGateSign;

    public SecondPayInfo() {
    }

    /**
     * Reads in writeToParcel's order; the two must change together or fields swap values.
     */
    protected SecondPayInfo(Parcel in) {
        failReason = in.readString();
        secondPayGuideMsg = in.readString();
        recommendSwitchPayMethod = in.readString();
        quickPayId = in.readString();
        bankStyleId = in.readString();
        supportGateSign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(failReason);
        dest.writeString(secondPayGuideMsg);
        dest.writeString(recommendSwitchPayMethod);
        dest.writeString(quickPayId);
        dest.writeString(bankStyleId);
        dest.writeString(supportGateSign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild the object and its
     * arrays from a Parcel.
     */
    public static final Creator<SecondPayInfo> CREATOR = new Creator<SecondPayInfo>() {
        @Override
        public SecondPayInfo createFromParcel(Parcel in) {
            return new SecondPayInfo(in);
        }

        @Override
        public SecondPayInfo[] newArray(int size) {
            return new SecondPayInfo[size];
        }
    };
}
