/*
 * Generic Parcelable message carrying content of type T and an IPCRoute; AbstractIPCService stamps
 * the sender serial into the route before sending. Content and route are written and read back in
 * the same order.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message between processes: its content and its route.
 */
public class IPCPack<T extends Parcelable> implements Parcelable {
    private T content;
    private IPCRoute ipcRoute;

    public IPCPack(T content) {
        this.content = content;
        // New packs start with a fresh route, so prepareIPCPack has one to fill.
        this.ipcRoute = new IPCRoute();
    }

    protected IPCPack(Parcel in) {
        // Reads with IPCPack's class loader and assigns to T with no runtime check, so a
        // mismatched content type only shows where the content is used.
        content = in.readParcelable(IPCPack.class.getClassLoader());
        // May come back null if the sender's route was null; prepareIPCPack handles that by making
        // a new one.
        ipcRoute = in.readParcelable(IPCRoute.class.getClassLoader());
    }

    public T getContent() {
        return content;
    }

    public IPCRoute getIpcRoute() {
        return ipcRoute;
    }

    /**
     * Replaces the whole route; null is accepted here and later replaced by prepareIPCPack.
     */
    public void setIpcRoute(IPCRoute ipcRoute) {
        this.ipcRoute = ipcRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
        dest.writeParcelable(ipcRoute, flags);
    }

    @Override
    public String toString() {
        return "IPCPack{content=" + content + ", route=" + ipcRoute + "}";
    }

    /**
     * Raw Creator type, so packs rebuilt from a parcel come back without their content type
     * parameter.
     */
    public static final Creator<IPCPack> CREATOR = new Creator<IPCPack>() {
        @Override
        public IPCPack createFromParcel(Parcel in) {
            return new IPCPack(in);
        }

        @Override
        public IPCPack[] newArray(int size) {
            return new IPCPack[size];
        }
    };
}
