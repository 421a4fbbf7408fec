/*
 * Holds an authentication type code and an array of detail codes, and moves them between processes
 * as a Parcelable. writeToParcel writes the int and then the array, and the private constructor
 * that CREATOR calls reads them back in that same order.
 */
package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link IAuthListener IAuthListener}のonSetupAuth()で通知されるイベント。
 */
public class AuthSetupEvent implements Parcelable {
	public int authType;
	public int authTypeDetail[];

	/**
	 * 初期化メソッド。
	 * 
	 * @param authType
	 *            {@link AuthType AuthTypeで定義}された認証タイプ
	 * @param authType_detail
	 *            {@link AuthType AuthTypeで定義}された認証種別の詳細タイプ
	 */
	public AuthSetupEvent(int authType, int authType_detail[]) {
		this.authType = authType;
		// The array is kept by reference, so later changes the caller makes to it show through
		// getAuthTypeDetail.
		this.authTypeDetail = authType_detail;
	}

	/**
	 * 認証タイプを返します.
	 * 
	 * @return 認証タイプ（{@link AuthType AuthTypeで定義}された値）
	 */
	public int getAuthType() {
		return this.authType;
	}

	/**
	 * 認証種別の詳細タイプを返します.
	 * 
	 * @return 認証種別の詳細タイプ（{@link AuthType AuthTypeの詳細コードで定義}された値）
	 */
	public int[] getAuthTypeDetail() {
		return this.authTypeDetail;
	}

	/** Creator生成メソッド */
	public static final Creator<AuthSetupEvent> CREATOR = new Creator<AuthSetupEvent>() {
		@Override
		public AuthSetupEvent createFromParcel(final Parcel in) {
			return new AuthSetupEvent(in);
		}

		@Override
		public AuthSetupEvent[] newArray(final int size) {
			return new AuthSetupEvent[size];
		}
	};

	/** Parcelを初期化するコンストラクタ */
	private AuthSetupEvent(final Parcel in) {
		authType = in.readInt();
		// createIntArray pairs with writeIntArray, so a null array written on one side comes back
		// as null, and a non-null one comes back as a new array of the same length.
		authTypeDetail = in.createIntArray();
	}

	/**
	 * @exclude
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @exclude
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeInt(authType);
		out.writeIntArray(authTypeDetail);
	}

}
