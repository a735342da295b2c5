/*
 * Broadcast request asking each process to refresh its server list, carrying a test server type
 * string. It is parcelled as the base type string followed by that value. The Parcel constructor
 * reads them back in that order, so writeToParcel and the constructor must change together.
 */
package com.netease.httpdns.provider.receiver.request;

import android.os.Parcel;

public class RefreshServerIpBroadcastRequest extends BroadcastRequest {
    private final String testServerType;

    public RefreshServerIpBroadcastRequest(String testServerType) {
        // Receivers use this type string to pick the handler for the request.
        super("TYPE_REFRESH_SERVER");
        this.testServerType = testServerType;
    }

    protected RefreshServerIpBroadcastRequest(Parcel in) {
        super(in);
        testServerType = in.readString();
    }

    public String getTestServerType() {
        return testServerType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(testServerType);
    }

    @Override
    public String toString() {
        return "RefreshServerIpBroadcastRequest{" + testServerType + "}";
    }

    public static final Creator<RefreshServerIpBroadcastRequest> CREATOR = new Creator<RefreshServerIpBroadcastRequest>() {
        @Override
        public RefreshServerIpBroadcastRequest createFromParcel(Parcel in) {
            return new RefreshServerIpBroadcastRequest(in);
        }

        @Override
        public RefreshServerIpBroadcastRequest[] newArray(int size) {
            return new RefreshServerIpBroadcastRequest[size];
        }
    };
}
