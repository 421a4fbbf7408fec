/*
 * Binder IPC contract for the single callback that ISystemAppService's registerCallback accepts,
 * reporting a dialog id and whether it is shown. The receiving side subclasses Stub and implements
 * onDialogChanged, which onTransact calls after unpacking the Parcel. The caller gets a Proxy from
 * asInterface when the binder is remote, and the Proxy packs both arguments in the order
 * onTransact reads them.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemAppServiceCallback extends IInterface {
    void onDialogChanged(int dialog, boolean dialogShown) throws RemoteException;

    static abstract class Stub extends Binder implements ISystemAppServiceCallback {
        /**
         * Must match on both sides; distinct from ISystemAppService's descriptor, so one
         * interface's binder is not taken for the other.
         */
        private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.system.ISystemAppServiceCallback";

        /**
         * The only call code; Proxy and onTransact both use it.
         */
        static final int TRANSACTION_onDialogChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object so a same-process asInterface returns it directly.
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISystemAppServiceCallback interface, generating a proxy if needed.
         */
        public static ISystemAppServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            // Local binders are returned as themselves, so calls skip parceling.
            if (iin != null && (iin instanceof ISystemAppServiceCallback)) {
                return (ISystemAppServiceCallback) iin;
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDialogChanged: {
                    // Throws if the caller's interface token differs.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Any nonzero int reads as true, restoring the flag Proxy wrote as 1 or 0.
                    boolean _arg1 = 0 != data.readInt();
                    onDialogChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISystemAppServiceCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onDialogChanged(int dialog, boolean dialogShown) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(dialog);
                    // dialog is written before dialogShown, matching the read order in
                    // onTransact; the boolean goes as 1 or 0.
                    _data.writeInt((dialogShown) ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onDialogChanged, _data, _reply, 0);
                    // With flags 0 the transact waits for the reply; readException then rethrows
                    // an exception the receiver wrote.
                    _reply.readException();
                } finally {
                    // Pooled parcels are returned even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
