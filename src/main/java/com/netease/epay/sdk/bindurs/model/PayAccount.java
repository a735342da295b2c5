/*
 * Describes one pay account a user can bind, as an internal id, a display id and an encrypted
 * mobile. It is Parcelable for passing between screens.
 */
package com.netease.epay.sdk.bindurs.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayAccount implements Parcelable {
    public String displayAccountId;
    public String accountId;
    public String mobileEncrypt;

    public PayAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes accountId and then displayAccountId. The Parcel constructor reads them in that
        // same order, so any field added here must be added at the same position in both.
        dest.writeString(this.accountId);
        dest.writeString(this.displayAccountId);
    }

    public PayAccount(Parcel in) {
        this.accountId = in.readString();
        this.displayAccountId = in.readString();
    }

    public static final Parcelable.Creator<PayAccount> CREATOR = new Parcelable.Creator<PayAccount>() {
        @Override
        public PayAccount createFromParcel(Parcel source) {
            return new PayAccount(source);
        }

        @Override
        public PayAccount[] newArray(int size) {
            return new PayAccount[size];
        }
    };
}
