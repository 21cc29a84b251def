/*
 * Binder interface for reading and writing string values by key in another process, and for asking
 * that process for a pid. Stub is the receiving side: an implementation subclasses it, and
 * onTransact maps each call code onto getPid, get or set. asInterface gives callers the local
 * object when the binder lives in the same process. Otherwise it returns a Proxy that writes the
 * arguments into a Parcel and sends them through transact.
 */
package com.selvoro.globoidsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteSharedGloboIDInfoService extends IInterface {

    public abstract class Stub extends Binder implements IRemoteSharedGloboIDInfoService {
        /**
         * Written first in every request and checked by enforceInterface, so both sides must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.selvoro.globoidsdk.IRemoteSharedGloboIDInfoService";
        /**
         * Call codes. Proxy and onTransact must agree on these and on the order in which arguments
         * are written.
         */
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_get = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_set = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteSharedGloboIDInfoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local match is returned directly and skips Parcel marshalling; otherwise calls
                // cross the process boundary through Proxy.
                return (iin != null && iin instanceof IRemoteSharedGloboIDInfoService ? (IRemoteSharedGloboIDInfoService) iin : new IRemoteSharedGloboIDInfoService.Stub.Proxy(obj));
            }
        }

        /**
         * For each call code, checks the interface token and reads the arguments in the order the
         * Proxy wrote them. It then calls the implementation and writes the no-exception marker
         * before any result. Unknown codes fall through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPid:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPid();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_get:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result1 = this.get(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case TRANSACTION_set:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the key and then the payload, matching the write order in Proxy.set.
                    String _arg01 = data.readString();
                    String _arg1 = data.readString();
                    this.set(_arg01, _arg1);
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteSharedGloboIDInfoService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String get(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The key, and the string read back, are carried as Parcel strings, so null
                    // values are passed through as null.
                    _data.writeString(key);
                    mRemote.transact(TRANSACTION_get, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void set(String key, String payload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(payload);
                    mRemote.transact(TRANSACTION_set, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    int getPid() throws RemoteException;

    String get(String key) throws RemoteException;

    void set(String key, String payload) throws RemoteException;
}
