package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client the server delivers messages to. Its Stub serves callers in the same process (the binder handed back by
 * bindService in one process is the Stub itself).
 */
public interface IPCClient extends IInterface {

    void onReceive(String serviceUniqueIdName, IPCPack p) throws RemoteException;

    abstract class Stub extends Binder implements IPCClient {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCClient ? (IPCClient) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
