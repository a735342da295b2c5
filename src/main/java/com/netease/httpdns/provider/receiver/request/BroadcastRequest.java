package com.netease.httpdns.provider.receiver.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request sent to the SDK in every process of the app; its type picks the handler.
 */
public abstract class BroadcastRequest implements Parcelable {
    private final String type;

    protected BroadcastRequest(String type) {
        this.type = type;
    }

    protected BroadcastRequest(Parcel in) {
        type = in.readString();
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
