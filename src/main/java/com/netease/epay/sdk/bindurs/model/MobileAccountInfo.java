/*
 * Holds a mobile number in two forms: a masked one for display and an encrypted one to send to the
 * server. It is Parcelable so it can travel in an Intent extra, as
 * BindAccountCompleteActivity.start does with the "mobileInfo" key.
 */
package com.netease.epay.sdk.bindurs.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileAccountInfo implements Parcelable {
    public String mobileMask;
    public String mobileEncrypt;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, mask then encrypted, must match the read order in the Parcel
        // constructor. Swapping one side without the other would swap the two values.
        dest.writeString(this.mobileMask);
        dest.writeString(this.mobileEncrypt);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public MobileAccountInfo() {
    }

    public MobileAccountInfo(Parcel in) {
        this.mobileMask = in.readString();
        this.mobileEncrypt = in.readString();
    }

    public static final Parcelable.Creator<MobileAccountInfo> CREATOR = new Parcelable.Creator<MobileAccountInfo>() {
        @Override
        public MobileAccountInfo createFromParcel(Parcel source) {
            return new MobileAccountInfo(source);
        }

        @Override
        public MobileAccountInfo[] newArray(int size) {
            return new MobileAccountInfo[size];
        }
    };
}
