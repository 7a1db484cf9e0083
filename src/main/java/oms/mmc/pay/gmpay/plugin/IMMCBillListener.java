/*
 * Defines the payment-event callback contract used across processes: a Stub on the receiving side
 * and a Proxy on the calling side. asInterface gives a caller an implementation. A binder in the
 * same process comes back as itself, and any other binder is wrapped in a Proxy. The Proxy packs
 * each call's arguments into a Parcel and makes one transact call. Stub.onTransact reads the
 * arguments back and calls the local method. Both sides must agree on the descriptor, the
 * transaction codes and the order of each argument. Every call waits for the reply and rethrows
 * any exception the remote side reported.
 */
package oms.mmc.pay.gmpay.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMMCBillListener extends IInterface {
    void onPayInit(String developerpayload) throws RemoteException;

    void onPayCancel(String developerpayload) throws RemoteException;

    void onPaySuccessed(String developerpayload) throws RemoteException;

    void onPayFailture(String developerpayload, String error_code) throws RemoteException;

    void onPaySuccessed2(String developerpayload, int responseCode, String content, String sign) throws RemoteException;

    public abstract static class Stub extends Binder implements IMMCBillListener {
        /**
         * Written by the Proxy as the interface token before any argument and checked by
         * enforceInterface in onTransact. If the token does not match, enforceInterface throws
         * SecurityException and the method is never called.
         */
        private static final String DESCRIPTOR = "oms.mmc.pay.gmpay.plugin.IMMCBillListener";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must be the same in Stub and Proxy.
         * For example, onPayFailture travels as FIRST_CALL_TRANSACTION + 3, so renumbering one
         * side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_onPayInit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPayCancel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPaySuccessed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPayFailture = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onPaySuccessed2 = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the
            // same process, so asInterface returns the object itself and no Parcel marshalling
            // happens.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is found is returned directly.
         * Any other binder is wrapped in a new Proxy that forwards every call through transact.
         */
        public static IMMCBillListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                if (iIn != null && iIn instanceof IMMCBillListener)
                    return (IMMCBillListener) iIn;
                return new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface query with the descriptor, so the caller can check
                    // which contract this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPayInit: {
                    // Each case reads arguments in the order the Proxy wrote them. For
                    // onPaySuccessed2 that order is string, int, string, string, and a mismatch
                    // would misread the Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    String developerpayload = data.readString();
                    this.onPayInit(developerpayload);
                    // Marks the reply as successful, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    String developerpayload = data.readString();
                    this.onPayCancel(developerpayload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaySuccessed: {
                    data.enforceInterface(DESCRIPTOR);
                    String developerpayload = data.readString();
                    this.onPaySuccessed(developerpayload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayFailture: {
                    data.enforceInterface(DESCRIPTOR);
                    String developerpayload = data.readString();
                    String errorCode = data.readString();
                    this.onPayFailture(developerpayload, errorCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaySuccessed2: {
                    data.enforceInterface(DESCRIPTOR);
                    String developerpayload = data.readString();
                    int responseCode = data.readInt();
                    String content = data.readString();
                    String sign = data.readString();
                    this.onPaySuccessed2(developerpayload, responseCode, content, sign);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side for a binder held elsewhere. It keeps only the remote binder, and each
         * method becomes one blocking transact.
         */
        private static class Proxy implements IMMCBillListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPayInit(String developerpayload) throws RemoteException {
                // Both parcels come from the shared pool. They are recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(developerpayload);
                    // Flags 0 makes the call synchronous: this thread waits until the remote
                    // onTransact has run and filled in reply.
                    mRemote.transact(TRANSACTION_onPayInit, data, reply, 0);
                    // Rethrows an exception the remote side wrote into reply. After
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPayCancel(String developerpayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(developerpayload);
                    mRemote.transact(TRANSACTION_onPayCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaySuccessed(String developerpayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(developerpayload);
                    mRemote.transact(TRANSACTION_onPaySuccessed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPayFailture(String developerpayload, String code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(developerpayload);
                    data.writeString(code);
                    mRemote.transact(TRANSACTION_onPayFailture, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaySuccessed2(String developerpayload,
                                        int responseCode, String content, String sign) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(developerpayload);
                    // The write order must match the reads in the TRANSACTION_onPaySuccessed2
                    // case: payload, response code, content, then sign.
                    data.writeInt(responseCode);
                    data.writeString(content);
                    data.writeString(sign);
                    mRemote.transact(TRANSACTION_onPaySuccessed2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
