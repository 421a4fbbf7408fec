/*
 * Binder interface through which a panel's connect, disconnect, attribute and optional message
 * events reach a callback object. Stub.asInterface gives the object itself in its own process or a
 * Proxy elsewhere. The Proxy writes the token and the arguments into a Parcel in a fixed order.
 * Stub.onTransact reads them back in that same order before calling the subclass. Every call is
 * synchronous and returns nothing, so the reply carries only the exception status.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Callback a decolet app registers with {@link IPanelEventFilterService} to hear its panel's
 * events.
 */
public interface IPanelEventFilterCallback extends IInterface {
    void onConnected(String productId) throws RemoteException;

    void onDisconnected(String productId) throws RemoteException;

    void onNotifyAttributes(String componentId, String attribute, String action, Map additional)
            throws RemoteException;

    void onReceiveOptionalMessage(String messageId, String optionalMessage) throws RemoteException;

    static abstract class Stub extends Binder implements IPanelEventFilterCallback {
        private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.panelfilter.IPanelEventFilterCallback";

        /**
         * The codes run from FIRST_CALL_TRANSACTION in declaration order. Proxy and Stub must
         * share them, and reordering them would route a call to a different method.
         */
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNotifyAttributes = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onReceiveOptionalMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        public static IPanelEventFilterCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object attached in the constructor only when the
            // binder is local. Same-process callers therefore skip parceling, while remote binders
            // are wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            if (iin != null && (iin instanceof IPanelEventFilterCallback)) {
                return (IPanelEventFilterCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * enforceInterface rejects a parcel whose token is not DESCRIPTOR before any argument is
         * read. Codes not listed here go to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    onConnected(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    onDisconnected(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyAttributes: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    // The three strings arrive as componentId, attribute, action, matching the
                    // writes in Proxy.onNotifyAttributes; a string written as null is read back as
                    // null.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // readHashMap needs a class loader to rebuild Parcelable or Serializable
                    // values in the map. getClass() is the concrete subclass, so that subclass's
                    // loader is used.
                    Map _arg3 = data.readHashMap(getClass().getClassLoader());
                    onNotifyAttributes(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceiveOptionalMessage: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    onReceiveOptionalMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the callback lives in another process; each of its methods becomes one
         * blocking transact.
         */
        private static class Proxy implements IPanelEventFilterCallback {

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
            public void onConnected(String productId) throws RemoteException {
                transactStrings(Stub.TRANSACTION_onConnected, productId);
            }

            @Override
            public void onDisconnected(String productId) throws RemoteException {
                transactStrings(Stub.TRANSACTION_onDisconnected, productId);
            }

            @Override
            public void onNotifyAttributes(String componentId, String attribute, String action,
                    Map additional) throws RemoteException {
                // This call is built by hand rather than through transactStrings because a map
                // follows the three strings. The map is written with writeMap, which the Stub
                // reads with readHashMap.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(componentId);
                    _data.writeString(attribute);
                    _data.writeString(action);
                    _data.writeMap(additional);
                    mRemote.transact(Stub.TRANSACTION_onNotifyAttributes, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceiveOptionalMessage(String messageId, String optionalMessage)
                    throws RemoteException {
                transactStrings(Stub.TRANSACTION_onReceiveOptionalMessage, messageId, optionalMessage);
            }

            /**
             * Writes the token, then each argument as a string in the given order; for
             * onReceiveOptionalMessage that is messageId then optionalMessage, read by the Stub as
             * _arg0 and _arg1. Flags 0 makes the call block until the callback returns.
             * readException rethrows what the remote side reported, and the finally block returns
             * both pooled parcels even when transact throws.
             */
            private void transactStrings(int code, String... args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    for (String arg : args) {
                        _data.writeString(arg);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
