/*
 * Carries auth events (login, logout, setup, release) across a Binder boundary to a registered
 * listener. A sender gets an IAuthListener from Stub.asInterface. In the listener's own process
 * that is the Stub itself. In any other process it is a Proxy that packs the event into a Parcel
 * and calls transact. Stub.onTransact then checks the token, rebuilds the event through its
 * CREATOR and calls the matching method of the concrete subclass.
 */
package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 認証イベントリスナ。{@link IAuthService#addAuthListener}で登録され、各種認証イベントを受け取ります。
 */
public interface IAuthListener extends IInterface {

	/**
	 * ログイン時に通知されます。
	 * 
	 * @param event {@link LoginEvent ログインイベント}
	 * @throws RemoteException
	 *             リスナが破棄されていた場合に発生
	 */
	void login(LoginEvent event) throws RemoteException;

	/**
	 * ログアウト時に通知されます。
	 * 
	 * @param event {@link LogoutEvent ログアウトイベント}
	 * @throws RemoteException
	 *             リスナが破棄されていた場合に発生
	 */
	void logout(LogoutEvent event) throws RemoteException;

	/**
	 * 認証のセットアップ時に通知されます。
	 * 
	 * @param event {@link AuthSetupEvent セットアップイベント}
	 * @throws RemoteException
	 *             リスナが破棄されていた場合に発生
	 */
	void setup(AuthSetupEvent event) throws RemoteException;

	/**
	 * 認証の解放時に通知されます。
	 * 
	 * @param event {@link AuthReleaseEvent 解放イベント}
	 * @throws RemoteException
	 *             リスナが破棄されていた場合に発生
	 */
	void release(AuthReleaseEvent event) throws RemoteException;

	/** {@link IAuthListener IAuthListener}実装抽象クラス */
	public static abstract class Stub extends Binder implements IAuthListener {

		/**
		 * クラス DESCRIPTOR を指定するコンストラクタ
		 */
		public Stub() {
			// Attaching this object under DESCRIPTOR lets queryLocalInterface find it, which is
			// how asInterface returns the object itself to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * リスナオブジェクトをリモートインンターフェースとしてラップして返します。
		 * 
		 * @param obj
		 *            リスナのインンタフェースバインダ
		 * @return インターフェース
		 */
		public static IAuthListener asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null result means the binder lives in this process, so calls go straight to
			// the listener without parceling. A remote binder gives null here and is wrapped in a
			// Proxy.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

			if ((iface != null) && (iface instanceof IAuthListener)) {
				return (IAuthListener) iface;
			}
			return new Proxy(obj);
		}

		/**
		 * @exclude
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * @exclude
		 */
		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
				throws RemoteException {
			// Each event case first checks the interface token the Proxy wrote, then reads the
			// flag and the event, calls the listener and writes an empty success reply.
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_login:
				data.enforceInterface(DESCRIPTOR);
				this.login(readEvent(data, LoginEvent.CREATOR));
				reply.writeNoException();
				return true;
			case TRANSACTION_logout:
				data.enforceInterface(DESCRIPTOR);
				this.logout(readEvent(data, LogoutEvent.CREATOR));
				reply.writeNoException();
				return true;
			case TRANSACTION_setup:
				data.enforceInterface(DESCRIPTOR);
				this.setup(readEvent(data, AuthSetupEvent.CREATOR));
				reply.writeNoException();
				return true;
			case TRANSACTION_release:
				data.enforceInterface(DESCRIPTOR);
				this.release(readEvent(data, AuthReleaseEvent.CREATOR));
				reply.writeNoException();
				return true;
			}
			// Any other code is left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * A leading 0 stands for a null event, as {@link Proxy} writes it.
		 */
		private static <T> T readEvent(final Parcel data, final Parcelable.Creator<T> creator) {
			// With a nonzero flag the creator reads the fields that the event's writeToParcel
			// wrote right after the flag, so both must keep the same field order.
			return (data.readInt() != 0) ? creator.createFromParcel(data) : null;
		}

		private static class Proxy implements IAuthListener {
			private IBinder mRemote;

			Proxy(final IBinder remote) {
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
			public void login(final LoginEvent event) throws RemoteException {
				call(TRANSACTION_login, event);
			}

			@Override
			public void logout(final LogoutEvent event) throws RemoteException {
				call(TRANSACTION_logout, event);
			}

			@Override
			public void setup(final AuthSetupEvent event) throws RemoteException {
				call(TRANSACTION_setup, event);
			}

			@Override
			public void release(final AuthReleaseEvent event) throws RemoteException {
				call(TRANSACTION_release, event);
			}

			/**
			 * The request layout is the interface token, then either an int 1 followed by the
			 * event's fields or a lone 0 for a null event. readEvent reads it back in that order.
			 */
			private void call(final int code, final Parcelable event) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (event != null) {
						data.writeInt(1);
						event.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 makes the call synchronous, so the caller waits until the listener
					// returns. readException then rethrows any exception the remote side reported.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					// Both pooled parcels are recycled in the finally block, even when transact
					// throws RemoteException.
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * クラス DESCRIPTOR
		 */
		private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.auth.service.IAuthListener";

		/**
		 * The codes are consecutive from FIRST_CALL_TRANSACTION, and Proxy and Stub must agree on
		 * them; reordering them would route a call to a different method.
		 */
		static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION);

		static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_setup = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 3);

	}

}
