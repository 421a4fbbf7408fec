/*
 * Declares the service's remote calls for registering a listener, removing a listener and
 * requesting a usercode logout, together with the Binder code that carries them between processes.
 * Stub.asInterface returns the local object when one is attached, or otherwise wraps the binder in
 * a Proxy. Each Proxy method writes the interface token, the product ID and, for the listener
 * calls, the listener binder, and then transacts with a fixed code. Stub.onTransact matches that
 * code, checks the token, reads the arguments in the same order, calls the implementation and
 * writes back a no-exception marker plus any int result.
 */
package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 認証情報を取得・操作するためのサービスのインターフェース。
 */
public interface IAuthService extends IInterface {

	/**
	 * {@link IAuthService 認証サービスインターフェース}で定義された各種通知を受け取るために
	 * イベントを格納するリスナを登録します。
	 * 
	 * @param productId 呼び出し元アプリケーションのプロダクトID
	 * @param listener {@link IAuthListener 認証イベントリスナ}
	 * @return
	 *  <ul>
	 *   <li>{@link AddedResult#SUCCESS 成功}</li>
	 *   <li>{@link AddedResult#FAILED 失敗}</li>
	 *   <li>{@link AddedResult#FAILED_ALREADY_ADDED 別のアプリケーションによって既に登録済み}</li>
	 *   <li>{@link AddedResult#FAILED_ALREADY_REMOVED 別のアプリケーションによって既に削除済み}</li>
	 *  </ul>
	 * @throws RemoteException
	 *             サービスオブジェクトが破棄されていた場合に発生
	 */
	int addAuthListener(String productId, IAuthListener listener) throws RemoteException;

	/**
	 * {@link IAuthService 認証サービスインターフェース}で定義された各種通知を受け取るために登録されている、
	 * 認証イベントリスナを削除します。
	 * 
	 * @param productId 呼び出し元アプリケーションのプロダクトID
	 * @param listener {@link IAuthListener 認証イベントリスナ}
	 * @return
	 *  <ul>
	 *   <li>{@link RemovedResult#SUCCESS 成功}</li>
	 *   <li>{@link RemovedResult#FAILED 失敗}</li>
	 *   <li>{@link RemovedResult#FAILED_ALREADY_REMOVED 別のアプリケーションによって既に削除済み}</li>
	 *  </ul>
	 * @throws RemoteException
	 *             サービスオブジェクトが破棄されていた場合に発生
	 */
	int removeAuthListener(String productId, IAuthListener listener) throws RemoteException;

	/**
	 * ユーザーコード認証のログアウトを要求します。
	 *
	 * @param productId 呼び出し元アプリケーションのプロダクトID
	 * @throws RemoteException
	 *             サービスオブジェクトが破棄されていた場合に発生
	 */
	void requestLogoutUsercode(String productId) throws RemoteException;

	/** {@link IAuthService IAuthService}実装抽象クラス */
	public static abstract class Stub extends Binder implements IAuthService {

		/**
		 * クラス DESCRIPTOR を指定するコンストラクタ
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when the caller and the service share a process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * サービスオブジェクトをリモートインンターフェースとしてラップして返します。
		 * 
		 * @param obj
		 *            サービスのインンタフェースバインダ
		 * @return インターフェース
		 */
		public static IAuthService asInterface(final IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result.
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

			// With a local match, calls go straight to the implementation and skip parceling.
			if ((iface != null) && (iface instanceof IAuthService)) {
				return (IAuthService) iface;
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
		public boolean onTransact(final int code, final Parcel data, final android.os.Parcel reply, final int flags)
				throws RemoteException {
			// Each handled case reassigns productId, and any code not matched below falls through
			// to Binder's default handling.
			String productId = "";
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addAuthListener: {
				// Each case first checks that the caller wrote the same interface token; on a
				// mismatch enforceInterface throws instead of reading the arguments.
				data.enforceInterface(DESCRIPTOR);
				productId = data.readString();
				// The listener arrives as a raw binder and is turned back into an IAuthListener
				// through IAuthListener.Stub.asInterface.
				IAuthListener listener = IAuthListener.Stub.asInterface(data.readStrongBinder());
				int result = this.addAuthListener(productId, listener);
				// writeNoException must come before the result, because the Proxy calls
				// readException before readInt; reversing them would misalign the reply.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_removeAuthListener: {
				data.enforceInterface(DESCRIPTOR);
				productId = data.readString();
				IAuthListener listener = IAuthListener.Stub.asInterface(data.readStrongBinder());
				int result = this.removeAuthListener(productId, listener);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_requestLogoutUsercode: {
				data.enforceInterface(DESCRIPTOR);
				productId = data.readString();
				this.requestLogoutUsercode(productId);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAuthService {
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
			public int addAuthListener(final String productId, final IAuthListener listener) throws RemoteException {
				// Each call obtains two Parcels, and the finally block recycles both even when
				// transact or readException throws.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(productId);
					// A null listener is written as a null binder instead of failing here.
					data.writeStrongBinder((listener != null ? listener.asBinder() : null));
					// Flags 0 makes this a blocking two-way call, so reply holds the service's
					// answer when transact returns.
					mRemote.transact(Stub.TRANSACTION_addAuthListener, data, reply, 0);
					// Rethrows any exception reported in the reply; otherwise the next int is the
					// service's AddedResult code.
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int removeAuthListener(final String productId, final IAuthListener listener) throws RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(productId);
					data.writeStrongBinder((listener != null ? listener.asBinder() : null));
					mRemote.transact(Stub.TRANSACTION_removeAuthListener, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void requestLogoutUsercode(final String productId) throws RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(productId);
					// Even without a return value, the call waits for the reply so that
					// readException can surface a failure on the service side.
					mRemote.transact(Stub.TRANSACTION_requestLogoutUsercode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		/**
		 * クラス DESCRIPTOR
		 */
		private static final String DESCRIPTOR = "jp.co.velralio.dsdk.decolet.auth.service.IAuthService";

		/**
		 * # addAuthListener トランザクション番号
		 */
		static final int TRANSACTION_addAuthListener = (IBinder.FIRST_CALL_TRANSACTION);

		/**
		 * # removeAuthListener トランザクション番号
		 */
		static final int TRANSACTION_removeAuthListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * # requestLogoutUsercode トランザクション番号
		 */
		static final int TRANSACTION_requestLogoutUsercode = (IBinder.FIRST_CALL_TRANSACTION + 2);

	}

}
