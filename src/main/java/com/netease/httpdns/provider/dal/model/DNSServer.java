/*
 * Immutable server-list answer for one network type and IP stack, passed between processes as a
 * Parcelable. writeToParcel writes the network type, the response and the stack's enum name in
 * that order, and the Parcel constructor reads them back in the same order, so the two must change
 * together.
 */
package com.netease.httpdns.provider.dal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.httpdns.module.IpStackType;

/**
 * A server-list answer as fetched on one network type over one IP stack.
 */
public class DNSServer implements Parcelable {
    private final String networkType;
    private final String response;
    private final IpStackType ipStackType;

    public DNSServer(String networkType, String response, IpStackType ipStackType) {
        this.networkType = networkType;
        this.response = response;
        this.ipStackType = ipStackType;
    }

    protected DNSServer(Parcel in) {
        networkType = in.readString();
        response = in.readString();
        // valueOf throws on an unknown or null name, so both processes need the same IpStackType
        // constants.
        ipStackType = IpStackType.valueOf(in.readString());
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getResponse() {
        return response;
    }

    public IpStackType getIpStackType() {
        return ipStackType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        dest.writeString(response);
        // ipStackType must be non-null here, or name() throws while writing.
        dest.writeString(ipStackType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DNSServer{" + networkType + ", " + ipStackType + ", " + response + "}";
    }

    public static final Creator<DNSServer> CREATOR = new Creator<DNSServer>() {
        @Override
        public DNSServer createFromParcel(Parcel in) {
            return new DNSServer(in);
        }

        @Override
        public DNSServer[] newArray(int size) {
            return new DNSServer[size];
        }
    };
}
