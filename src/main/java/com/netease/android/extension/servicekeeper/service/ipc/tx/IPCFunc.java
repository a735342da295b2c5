package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A callback without a value. Its Stub serves callers in the same process (the binder handed back by
 * bindService in one process is the Stub itself).
 */
public interface IPCFunc extends IInterface {

    void onCall() throws RemoteException;

    abstract class Stub extends Binder implements IPCFunc {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCFunc asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCFunc ? (IPCFunc) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
