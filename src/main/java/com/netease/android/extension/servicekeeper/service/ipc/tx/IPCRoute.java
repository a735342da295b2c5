/*
 * Parcelable pair of a sender serial and an extra Bundle that travels with a pack across
 * processes. writeToParcel writes the serial and then the bundle. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order. Either field may be null; a null is written
 * and read back as null.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a pack comes from (the sender's serial) and the extra parameters it carries.
 */
public class IPCRoute implements Parcelable {
    private SKCSerial fromSKCSerial;
    private Bundle paramExtra;

    public IPCRoute() {
    }

    /**
     * The reads must follow writeToParcel's order, or the bundle would be read from the serial's
     * bytes. Each read gets a class loader so that the stored classes can be found on the
     * receiving side.
     */
    protected IPCRoute(Parcel in) {
        fromSKCSerial = in.readParcelable(SKCSerial.class.getClassLoader());
        paramExtra = in.readBundle(IPCRoute.class.getClassLoader());
    }

    public SKCSerial getFromSKCSerial() {
        return fromSKCSerial;
    }

    public void setFromSKCSerial(SKCSerial fromSKCSerial) {
        this.fromSKCSerial = fromSKCSerial;
    }

    public Bundle getParamExtra() {
        return paramExtra;
    }

    public void setParamExtra(Bundle paramExtra) {
        this.paramExtra = paramExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fromSKCSerial, flags);
        dest.writeBundle(paramExtra);
    }

    @Override
    public String toString() {
        return "IPCRoute{from=" + fromSKCSerial + ", extra=" + paramExtra + "}";
    }

    public static final Creator<IPCRoute> CREATOR = new Creator<IPCRoute>() {
        @Override
        public IPCRoute createFromParcel(Parcel in) {
            return new IPCRoute(in);
        }

        @Override
        public IPCRoute[] newArray(int size) {
            return new IPCRoute[size];
        }
    };
}
