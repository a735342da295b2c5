/*
 * Parcelable pairing of a client's SKCSerial and IBinder, compared and hashed by the serial alone,
 * so a Set<ClientBinderWrapper> holds one entry per client. Writing and reading keep the order
 * serial, then binder.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.android.extension.ext.ObjectExt;

/**
 * A client's serial together with the binder the server calls it back on.
 */
public class ClientBinderWrapper implements Parcelable {
    private final SKCSerial skcSerial;
    private final IBinder binder;

    public ClientBinderWrapper(SKCSerial skcSerial, IBinder binder) {
        this.skcSerial = skcSerial;
        this.binder = binder;
    }

    /**
     * Reads in the same order writeToParcel writes; swapping either side would misread the parcel.
     */
    protected ClientBinderWrapper(Parcel in) {
        skcSerial = in.readParcelable(SKCSerial.class.getClassLoader());
        // readStrongBinder pairs with writeStrongBinder, so the binder crosses processes as a live
        // reference rather than a copy.
        binder = in.readStrongBinder();
    }

    public SKCSerial getSkcSerial() {
        return skcSerial;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientBinderWrapper)) {
            return false;
        }
        // The binder is ignored: two wrappers with the same serial but different binders are
        // equal, so adding a client again to a HashSet keeps the entry already there.
        return ObjectExt.equals(skcSerial, ((ClientBinderWrapper) o).skcSerial);
    }

    @Override
    public int hashCode() {
        // Hashes only the serial, to stay consistent with equals.
        return ObjectExt.hash(skcSerial);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(skcSerial, flags);
        dest.writeStrongBinder(binder);
    }

    @Override
    public String toString() {
        // Leaves the binder out of the text.
        return "ClientBinderWrapper{" + skcSerial + "}";
    }

    public static final Creator<ClientBinderWrapper> CREATOR = new Creator<ClientBinderWrapper>() {
        @Override
        public ClientBinderWrapper createFromParcel(Parcel in) {
            return new ClientBinderWrapper(in);
        }

        @Override
        public ClientBinderWrapper[] newArray(int size) {
            return new ClientBinderWrapper[size];
        }
    };
}
