/*
 * Stand-in for the TapTap client's billing callback (AIDL, see ICallback.aidl): the Java that the
 * AIDL compiler makes from it, written out because the build has no AIDL compiler.
 */
package com.play.taptap.service;

public interface ICallback extends android.os.IInterface {
    void onResultBack(int code) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ICallback {
        private static final String DESCRIPTOR = "com.play.taptap.service.ICallback";
        static final int TRANSACTION_onResultBack = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICallback) return (ICallback) iin;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResultBack:
                    data.enforceInterface(DESCRIPTOR);
                    onResultBack(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResultBack(int code) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    mRemote.transact(TRANSACTION_onResultBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
