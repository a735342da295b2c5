/*
 * Client side of a binder service that reports a device identifier string and a yes/no flag.
 * Stub.Proxy wraps the remote IBinder. Each interface method has the call helper write the
 * interface token and run one transaction by code, then reads its typed answer from the reply and
 * recycles that reply. FIRST_CALL_TRANSACTION and the code after it must match the order in which
 * the service numbers these two calls.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The device-information service's calls: the device id, and whether tracking is limited. */
interface ServiceInterface extends IInterface {
    String getValue() throws RemoteException;

    boolean isFlagSet() throws RemoteException;

    abstract class Stub {
        /** Calls the service in another process through its binder (its descriptor is hidden too). */
        static final class Proxy implements ServiceInterface {
            private static final String DESCRIPTOR = "";
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Runs one synchronous transaction (flags 0) with an empty request body beyond the
             * interface token, and frees the request parcel.
             */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(code, data, reply, 0);
                // Rethrows, on this side, an exception the service wrote into the reply, before
                // any value is read from it.
                reply.readException();
                data.recycle();
                // The reply is left open for the caller, which reads its value and must recycle
                // it.
                return reply;
            }

            @Override
            public String getValue() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION);
                String value = reply.readString();
                reply.recycle();
                return value;
            }

            @Override
            public boolean isFlagSet() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1);
                // The flag travels as an int, and any nonzero value counts as true.
                boolean flag = reply.readInt() != 0;
                reply.recycle();
                return flag;
            }
        }
    }
}
