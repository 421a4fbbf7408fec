/*
 * Binder IPC contract for a service that grants and releases ownership by product id and reports
 * dialog display changes to registered callbacks. Stub is the service side: a subclass implements
 * the four methods, and onTransact unpacks each incoming Parcel and calls them. Proxy is the
 * client side, which asInterface returns when the binder is in another process. Its methods write
 * arguments in the order onTransact reads them, under the matching transaction code.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemAppService extends IInterface {

    /**
     * オーナー権リクエスト処理。<br>
     *
     * @param productId
     *            オーナーにしたい Decolet アプリの productId
     * @return true : productId を指定されたアプリがオーナーとして設定されたことを示します。<br>
     *         false : 本呼出し元アプリがオーナーに設定されていないことを示します。
     */
    boolean ownerReq(int productId) throws RemoteException;

    /**
     * オーナーリリース通知。<br>
     *
     * @param productId
     *            オーナーを解除する Decolet アプリの productId
     */
    void notifyOwnerRelease(int productId) throws RemoteException;

    /**
     * ダイアログ表示状態変化を受信するコールバックを登録します。<br>
     *
     * @param cb <br>
     *            登録するコールバック
     */
    void registerCallback(ISystemAppServiceCallback cb) throws RemoteException;

    /**
     * ダイアログ表示状態変化を受信するコールバックを解除します。<br>
     *
     * @param cb <br>
     *            解除するコールバック
     */
    void unregisterCallback(ISystemAppServiceCallback cb) throws RemoteException;

    static abstract class Stub extends Binder implements ISystemAppService {
        /**
         * Written as the first token of each Proxy call and checked by enforceInterface, and also
         * the key for queryLocalInterface; both sides must use the same string.
         */
        private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.system.ISystemAppService";

        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree on each,
         * so reordering them breaks callers built against the old order.
         */
        static final int TRANSACTION_ownerReq = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_notifyOwnerRelease = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object itself.
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISystemAppService interface, generating a proxy if needed.
         */
        public static ISystemAppService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a binder in this process that attached this descriptor; calls then
            // go straight to the object with no parceling.
            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            if (iin != null && (iin instanceof ISystemAppService)) {
                return (ISystemAppService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ownerReq: {
                    // Throws if the parcel's interface token differs from DESCRIPTOR.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _result = ownerReq(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_notifyOwnerRelease: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    int _arg0 = data.readInt();
                    notifyOwnerRelease(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    // The binder is rewrapped, so a callback from another process arrives as a
                    // Proxy and a null binder as null.
                    ISystemAppServiceCallback _arg0 = ISystemAppServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    ISystemAppServiceCallback _arg0 = ISystemAppServiceCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISystemAppService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; returns the token each call writes.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean ownerReq(int productId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // Token first, then the argument, the order onTransact reads them.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(productId);
                    mRemote.transact(Stub.TRANSACTION_ownerReq, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, before the result is
                    // read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Parcels come from a pool and are returned whether the call succeeds or
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void notifyOwnerRelease(int productId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(productId);
                    mRemote.transact(Stub.TRANSACTION_notifyOwnerRelease, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(ISystemAppServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, which onTransact turns back into
                    // null.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ISystemAppServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
