/*
 * Binder interface of a product's panel service. Through it an app registers or unregisters an
 * IPanelEventFilterCallback, asks whether the product is connected, and sends component actions,
 * attribute requests and optional messages; each call answers with a boolean. Stub.asInterface
 * returns the service itself in its own process or a Proxy elsewhere. Every Proxy method begins
 * its Parcel with start (token plus productId), appends its own arguments and hands the parcel to
 * transact, which recycles it. Stub.onTransact reads the same fields in the same order and returns
 * the result as an int.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the panel event filter service; a decolet app registers its callback and
 * sends its panel's commands through it.
 */
public interface IPanelEventFilterService extends IInterface {
    boolean registerCallback(String productId, IPanelEventFilterCallback callback) throws RemoteException;

    boolean unregisterCallback(String productId, IPanelEventFilterCallback callback) throws RemoteException;

    boolean isConnected(String productId) throws RemoteException;

    boolean sendComponentAction(String productId, String componentId, String action, Map additional)
            throws RemoteException;

    boolean sendRequestAttributes(String productId, String[] componentIds) throws RemoteException;

    boolean sendOptionalMessage(String productId, String messageId, String optionalMessage)
            throws RemoteException;

    static abstract class Stub extends Binder implements IPanelEventFilterService {
        private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.panelfilter.IPanelEventFilterService";

        /**
         * Six codes in declaration order from FIRST_CALL_TRANSACTION. Proxy and Stub must agree on
         * them, so reordering them would call a different method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendComponentAction = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendRequestAttributes = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendOptionalMessage = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        public static IPanelEventFilterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the service object is in this process and is used directly;
            // otherwise the binder is wrapped in a Proxy that parcels every call.
            IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
            if (iin != null && (iin instanceof IPanelEventFilterService)) {
                return (IPanelEventFilterService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each handled case only sets _result and breaks, so the success reply and the result
            // int are written once, after the switch. The default case returns before that,
            // leaving the reply to Binder.
            boolean _result;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The callback arrives as a strong binder and is turned back into an
                    // IPanelEventFilterCallback, a Proxy when it lives in another process. A null
                    // binder written by the Proxy becomes a null callback here.
                    _result = registerCallback(_arg0,
                            IPanelEventFilterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    _result = unregisterCallback(_arg0,
                            IPanelEventFilterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    _result = isConnected(data.readString());
                    break;
                }
                case TRANSACTION_sendComponentAction: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // The map is read after productId, componentId and action, matching
                    // sendComponentAction's writes. The concrete subclass's class loader resolves
                    // any Parcelable or Serializable values.
                    Map _arg3 = data.readHashMap(getClass().getClassLoader());
                    _result = sendComponentAction(_arg0, _arg1, _arg2, _arg3);
                    break;
                }
                case TRANSACTION_sendRequestAttributes: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    // createStringArray reads the length and strings that writeStringArray wrote;
                    // a null array from the Proxy arrives here as null.
                    _result = sendRequestAttributes(_arg0, data.createStringArray());
                    break;
                }
                case TRANSACTION_sendOptionalMessage: {
                    data.enforceInterface(Stub.DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    _result = sendOptionalMessage(_arg0, _arg1, _arg2);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The reply holds the exception status first, then the boolean as an int: 1 for true
            // and 0 for false. Proxy.transact reads them back in that order.
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IPanelEventFilterService {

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
            public boolean registerCallback(String productId, IPanelEventFilterCallback callback)
                    throws RemoteException {
                Parcel _data = start(productId);
                // Writing a null binder when there is no callback keeps the parcel layout
                // unchanged; the Stub then passes a null callback on.
                _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                return transact(Stub.TRANSACTION_registerCallback, _data);
            }

            @Override
            public boolean unregisterCallback(String productId, IPanelEventFilterCallback callback)
                    throws RemoteException {
                Parcel _data = start(productId);
                _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                return transact(Stub.TRANSACTION_unregisterCallback, _data);
            }

            @Override
            public boolean isConnected(String productId) throws RemoteException {
                // The request carries only the token and productId, and the answer comes back
                // through transact like every other method.
                return transact(Stub.TRANSACTION_isConnected, start(productId));
            }

            @Override
            public boolean sendComponentAction(String productId, String componentId, String action,
                    Map additional) throws RemoteException {
                Parcel _data = start(productId);
                _data.writeString(componentId);
                _data.writeString(action);
                // The map follows the two strings written after productId, the same order in which
                // onTransact reads _arg1, _arg2 and _arg3.
                _data.writeMap(additional);
                return transact(Stub.TRANSACTION_sendComponentAction, _data);
            }

            @Override
            public boolean sendRequestAttributes(String productId, String[] componentIds)
                    throws RemoteException {
                Parcel _data = start(productId);
                // writeStringArray writes the length and then each id, or -1 for a null array, so
                // an empty array and null stay distinct on the Stub side.
                _data.writeStringArray(componentIds);
                return transact(Stub.TRANSACTION_sendRequestAttributes, _data);
            }

            @Override
            public boolean sendOptionalMessage(String productId, String messageId,
                    String optionalMessage) throws RemoteException {
                Parcel _data = start(productId);
                _data.writeString(messageId);
                _data.writeString(optionalMessage);
                return transact(Stub.TRANSACTION_sendOptionalMessage, _data);
            }

            /**
             * The pooled parcel obtained here must be passed on to transact, whose finally block
             * recycles it. Every request body begins with the token and productId, which
             * onTransact reads first.
             */
            private Parcel start(String productId) {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(Stub.DESCRIPTOR);
                _data.writeString(productId);
                return _data;
            }

            private boolean transact(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // readException throws first if the service method failed, so the int is only
                    // read after a success reply. Any nonzero value counts as true: 1 gives true,
                    // 0 gives false.
                    return (0 != _reply.readInt());
                } finally {
                    // The reply and the request parcel made by start are both recycled here, also
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
