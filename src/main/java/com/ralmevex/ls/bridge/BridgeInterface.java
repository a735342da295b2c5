/*
 * Defines a three-call binder interface with its Stub and Proxy. A client passes the service's
 * IBinder to asInterface and gets either the in-process object or a Proxy, which packs each call
 * into a Parcel and transacts it. On the service side, Stub.onTransact unpacks the Parcel by
 * transaction code and calls the implementation. Listeners travel as binders, so the service can
 * later call OnInvokeListener back across processes. The descriptor, the codes and the argument
 * order must match on both sides, or calls fail or reach the wrong method.
 */
package com.ralmevex.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the bridge service inside the cloud instance (action
 * com.ralmevex.ls.bridge.BIND_CREATE): sends packets and registers listeners for incoming ones.
 * Written as the aidl tool writes it.
 */
public interface BridgeInterface extends IInterface {

    boolean sendData(byte[] data) throws RemoteException;

    void addListener(OnInvokeListener listener) throws RemoteException;

    void removeListener(OnInvokeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements BridgeInterface {
        private static final String DESCRIPTOR = "com.ralmevex.ls.bridge.BridgeInterface";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; renumbering them would break
         * a peer built with the old numbers.
         */
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // attachInterface lets queryLocalInterface find this object, so in-process callers
            // skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static BridgeInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, and calls then run directly on the
            // caller's thread.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BridgeInterface) {
                return (BridgeInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query and is answered
                // without reading an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendData:
                    // enforceInterface reads the token the Proxy wrote and throws
                    // SecurityException if it names another interface.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = sendData(data.createByteArray());
                    reply.writeNoException();
                    // The boolean travels as the int 1 or 0, which the Proxy reads back with
                    // readInt() != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSACTION_addListener:
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote caller, each call wraps the binder in a new Proxy, so two calls
                    // with the same listener give different objects that share one asBinder().
                    addListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeListener:
                    data.enforceInterface(DESCRIPTOR);
                    removeListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BridgeInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean sendData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    mRemote.transact(TRANSACTION_sendData, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply, so it
                    // has to run before readInt.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addListener(OnInvokeListener listener) throws RemoteException {
                call(TRANSACTION_addListener, listener);
            }

            @Override
            public void removeListener(OnInvokeListener listener) throws RemoteException {
                call(TRANSACTION_removeListener, listener);
            }

            private void call(int code, OnInvokeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder, and asInterface on the other
                    // side turns it back into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
