/*
 * Holds the server's list of checks required before a phone change. Each PreCheck can be written
 * to and read from a Parcel. validate() tells whether the list is usable.
 */
package com.netease.epay.sdk.rephone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The checks the server asks for before the phone is changed.
 */
public class QueryBizPrecheck {
    public ArrayList<PreCheck> preCheckList;

    public static class PreCheck implements Parcelable {
        public String checkType;
        public String checkName;

        public PreCheck() {
        }

        /**
         * Reads the fields in the order writeToParcel() writes them: checkType, then checkName.
         */
        protected PreCheck(Parcel in) {
            checkType = in.readString();
            checkName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(checkType);
            dest.writeString(checkName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PreCheck> CREATOR = new Creator<PreCheck>() {
            @Override
            public PreCheck createFromParcel(Parcel in) {
                return new PreCheck(in);
            }

            @Override
            public PreCheck[] newArray(int size) {
                return new PreCheck[size];
            }
        };
    }

    /** There is at least one check, each with a type. */
    public boolean validate() {
        // A null or empty list fails; e.g. a list with one check of type "a" passes.
        if (preCheckList == null || preCheckList.isEmpty()) {
            return false;
        }
        for (PreCheck check : preCheckList) {
            // One null entry or a missing checkType fails the whole list; checkName may be null.
            if (check == null || check.checkType == null) {
                return false;
            }
        }
        return true;
    }
}
