package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link IAuthListener IAuthListener}のonLogin()で通知されるイベント。
 */
public final class LoginEvent implements Parcelable {
	public String userName;
	public String userId;
	/**
	 * Only SUCCESS (0) and FAILED (1) are defined. LogoutEvent uses different codes, where failure
	 * is 2, so the two must not be mixed.
	 */
	public int result;
	public int authType;
	public int authTypeDetail[];
	
	/** ログイン成功を表す値。*/
	public static final int SUCCESS = 0;
	
	/** ログイン失敗を表す値。*/
	public static final int FAILED  = 1;
	
	/**
	 * 初期化メソッド。
	 * 
	 * @param userName
	 *            ログイン中のユーザー名
	 * @param userId
	 *            ログイン中のユーザーID
	 * @param result
	 *            ログイン結果（'0'は成功を、'1'は失敗を示す）
	 * @param authType
	 *            {@link AuthType AuthTypeで定義}された認証タイプ
	 * @param authTypeDetail
	 *            {@link AuthType AuthTypeで定義}された認証種別の詳細タイプ
	 */
	public LoginEvent(
			final String userName, 
			final String userId, 
			final int result, 
			final int authType, 
			final int[] authTypeDetail) {
		this.userName = userName;
		this.userId = userId;
		this.result = result;
		this.authType = authType;
		// The array is kept by reference without a copy. Since all fields are public, any holder
		// can change what later gets parcelled.
		this.authTypeDetail = authTypeDetail;
	}

	/**
	 * ログイン中のユーザー名を返します。
	 * 
	 * @return ログイン中のユーザー名
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * ログイン中のユーザーIDを返します。
	 * <p>ユーザーコード認証では、ユーザーIDとしてユーザーコードが使用されます。
	 * 
	 * @return ログイン中のユーザーID
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * ログイン結果を返します。
	 * 
	 * @return ログイン結果（{@link #SUCCESS}=成功、{@link #FAILED}=失敗）
	 */
	public int getResult() {
		return this.result;
	}
	
	/**
	 * 認証タイプを返します。
	 * 
	 * @return 認証タイプ（{@link AuthType AuthTypeで定義}された値）
	 */
	public int getAuthType() {
		return this.authType;
	}
	
	/**
	 * 認証種別の詳細タイプを返します。
	 * 
	 * @return 認証種別の詳細タイプ（{@link AuthType AuthTypeで定義}された値）
	 */
	public int[] getAuthTypeDetail() {
		return this.authTypeDetail;
	}
	
	/**
	 * Creator<LoginEvent>生成。
	 */
	public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>() {
		@Override
		public LoginEvent createFromParcel(final Parcel in) {
			return new LoginEvent(in);
		}

		@Override
		public LoginEvent[] newArray(final int size) {
			return new LoginEvent[size];
		}
	};

	/**
	 * Parcelを初期化するコンストラクタ。
	 */
	private LoginEvent(final Parcel in) {
		// The read order is userName, userId, result, authType, detail array. It must match
		// writeToParcel exactly; LogoutEvent uses a different order.
		userName = in.readString();
		// Null strings round-trip as null, so an unknown user ID arrives as null rather than as
		// text.
		userId = in.readString();
		result = in.readInt();
		authType = in.readInt();
		// A null detail array is written as length -1 and comes back as null.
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
		out.writeString(userName);
		out.writeString(userId);
		out.writeInt(result);
		out.writeInt(authType);
		out.writeIntArray(authTypeDetail);
	}

}
