package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The server side of the service keeper IPC: clients attach, send messages and take locks. Its Stub serves callers in the same process (the binder handed back by
 * bindService in one process is the Stub itself).
 */
public interface IPCServer extends IInterface {

    void attach(SKCSerial skcSerial, ClientBinderWrapper clientBinderWrapper, IPCFunc backPack) throws RemoteException;

    void detach(SKCSerial skcSerial, ClientBinderWrapper clientBinderWrapper, IPCFunc backPack) throws RemoteException;

    void send(String serviceUniqueId, String msgCategory, IPCPack ipcPack) throws RemoteException;

    void tryLock(IPCPack ipcPack, IPCFuncB backPack) throws RemoteException;

    void release(IPCPack ipcPack, IPCFuncB backPack) throws RemoteException;

    abstract class Stub extends Binder implements IPCServer {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCServer ? (IPCServer) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
