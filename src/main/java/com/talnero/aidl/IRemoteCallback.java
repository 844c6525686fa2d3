/*
 * Defines a Binder interface with one call, deliver(Bundle), in the standard AIDL pattern. Stub is
 * the receiving side: it unmarshals transactions and calls the implementation's deliver. Proxy is
 * the sending side, marshalling a Bundle through an IBinder. asInterface chooses between them, so
 * a binder in the same process yields the Stub itself and any other yields a Proxy.
 */
package com.talnero.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface{

    void deliver(Bundle data) throws RemoteException;

    public abstract static class Stub extends Binder implements IRemoteCallback{

        /**
         * Proxy writes this descriptor as the interface token, and onTransact checks it with
         * enforceInterface, so both sides must match.
         */
        private static final String DESCRIPTOR = "com.talnero.aidl.IRemoteCallback";

        static final int TRANSACTION_DELIVER = 1;


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IRemoteCallback) ? (IRemoteCallback)iin : new IRemoteCallback.Stub.Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_DELIVER:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // The leading int is a presence flag written by Proxy.deliver: 0 means a null
                    // Bundle, and anything else means a Bundle follows.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.deliver(_arg0);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }



        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteCallback {

            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void deliver(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 make this a two-way call that waits for the reply; readException
                    // then rethrows any exception the remote side wrote into it.
                    this.remote.transact(Stub.TRANSACTION_DELIVER, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    // Both parcels come from Parcel.obtain and are recycled in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
