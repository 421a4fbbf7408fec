package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link IAuthListener IAuthListener}のonLogout()で通知されるイベント。
 */
public class LogoutEvent implements Parcelable {
	public int authType;
	public int authTypeDetail[];
	/**
	 * Defined results are 0, 2, 3 and 4. Value 1 has no constant here, even though it means
	 * failure in LoginEvent.
	 */
	public int result;

	/** 成功を表す値。 */
	public static final int SUCCESS        = 0;
	
	/** 失敗を表す値。 */
	public static final int FAILED         = 2;
	
	/** 修復不可能なエラー発生時を表す値。 */
	public static final int FATAL_ERROR    = 3;
	
	/** ログアウト失敗時を表す値。 */
	public static final int FAILED_LOGOUT  = 4;
	
	/**
	 * 初期化メソッド。
	 * 
	 * @param authType
	 *            {@link AuthType AuthTypeで定義}された認証タイプ
	 * @param authType_detail
	 *            {@link AuthType AuthTypeで定義}された認証種別の詳細タイプ
	 * @param result
	 *            ログアウト結果のコード
	 */
	public LogoutEvent(final int authType, final int[] authType_detail, final int result) {
		this.authType = authType;
		// The caller's array is stored without copying, and the public field can be replaced
		// afterwards.
		this.authTypeDetail = authType_detail;
		this.result = result;
	}

	/**
	 * ログアウトが行われた認証タイプを返します。
	 * 
	 * @return 認証タイプ（{@link AuthType AuthTypeで定義}された値）
	 */
	public int getAuthType() {
		return this.authType;
	}

	/**
	 * ログアウトが行われた認証種別の詳細を返します。
	 * 
	 * @return 認証種別の詳細タイプ（{@link AuthType 定義済み}の詳細コード）
	 */
	public int[] getAuthTypeDetail() {
		return this.authTypeDetail;
	}
	
	/**
	 * ログアウト結果コードを返します。
	 * 
	 * @return ログアウト結果のコード
	 *         （{@link #SUCCESS}=成功、{@link #FAILED}=失敗、{@link #FATAL_ERROR}=重大なエラー、{@link #FAILED_LOGOUT}=ログアウト失敗）
	 */
	public int getResult() {
		return this.result;
	}

	/** Creator<LogoutEvent> 生成メソッド */
	public static final Creator<LogoutEvent> CREATOR = new Creator<LogoutEvent>() {
		@Override
		public LogoutEvent createFromParcel(final Parcel in) {
			return new LogoutEvent(in);
		}

		@Override
		public LogoutEvent[] newArray(final int size) {
			return new LogoutEvent[size];
		}
	};

	/** Parcelを初期化するコンストラクタ */
	private LogoutEvent(final Parcel in) {
		// The order is authType, detail array, then result. It must match writeToParcel; a null
		// array comes back as null.
		authType = in.readInt();
		authTypeDetail = in.createIntArray();
		result = in.readInt();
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
		out.writeInt(result);
	}

}
