/*
 * Defines the one-call callback binder that the bridge uses to push received packets. The app
 * subclasses Stub, implements onReceiveData and registers the object through
 * BridgeInterface.addListener. The service holds a Proxy, which packs each packet into a Parcel
 * and transacts it back. Calls use flag 0, so the service's call blocks until onReceiveData
 * returns.
 */
package com.ralmevex.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the bridge service's listener: the bridge hands each received packet on.
 * Written as the aidl tool writes it.
 */
public interface OnInvokeListener extends IInterface {

    void onReceiveData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements OnInvokeListener {
        private static final String DESCRIPTOR = "com.ralmevex.ls.bridge.OnInvokeListener";
        static final int TRANSACTION_onReceiveData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, otherwise a Proxy that
         * wraps it.
         */
        public static OnInvokeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OnInvokeListener) {
                return (OnInvokeListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // When the call comes from another process, the Stub's onReceiveData runs on one of
            // this process's binder threads, not on the main thread.
            if (code == TRANSACTION_onReceiveData) {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads the length that writeByteArray wrote and returns null for
                // a null array.
                onReceiveData(data.createByteArray());
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OnInvokeListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceiveData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The whole packet is copied into the parcel, so a very large packet can
                    // overflow the binder transaction buffer and make transact throw.
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_onReceiveData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
