/*
 * Broadcast request naming the hosts whose cached results should be dropped: one host given at
 * construction plus an optional list set later. In the parcel the base writes the type string,
 * then host and the host list follow. The Parcel constructor reads them in that same order.
 */
package com.netease.httpdns.provider.receiver.request;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class RefreshDNSItemsBroadcastRequest extends BroadcastRequest {
    private final String host;
    /**
     * Starts empty rather than null, and setHosts turns null into a new empty list, so readers can
     * iterate without a null check.
     */
    private List<String> hosts = new ArrayList<>();

    public RefreshDNSItemsBroadcastRequest(String host) {
        super("TYPE_REFRESH_DNS_ITEMS");
        this.host = host;
    }

    protected RefreshDNSItemsBroadcastRequest(Parcel in) {
        super(in);
        host = in.readString();
        // readStringList fills an existing list. It works here because field initializers run
        // before this constructor body, so hosts is already an empty ArrayList.
        in.readStringList(hosts);
    }

    public String getHost() {
        return host;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts == null ? new ArrayList<String>() : hosts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(host);
        dest.writeStringList(hosts);
    }

    @Override
    public String toString() {
        return "RefreshDNSItemsBroadcastRequest{" + host + ", " + hosts + "}";
    }

    public static final Creator<RefreshDNSItemsBroadcastRequest> CREATOR = new Creator<RefreshDNSItemsBroadcastRequest>() {
        @Override
        public RefreshDNSItemsBroadcastRequest createFromParcel(Parcel in) {
            return new RefreshDNSItemsBroadcastRequest(in);
        }

        @Override
        public RefreshDNSItemsBroadcastRequest[] newArray(int size) {
            return new RefreshDNSItemsBroadcastRequest[size];
        }
    };
}
