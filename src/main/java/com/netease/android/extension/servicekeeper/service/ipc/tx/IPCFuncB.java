package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A callback with a boolean. Its Stub serves callers in the same process (the binder handed back by
 * bindService in one process is the Stub itself).
 */
public interface IPCFuncB extends IInterface {

    void onCall(boolean b) throws RemoteException;

    abstract class Stub extends Binder implements IPCFuncB {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCFuncB asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCFuncB ? (IPCFuncB) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
