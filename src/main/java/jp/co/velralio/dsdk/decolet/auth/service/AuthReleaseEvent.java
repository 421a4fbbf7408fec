/*
 * Carries one authentication type code across a Binder call: writeToParcel stores it as a single
 * int, and the private Parcel constructor, reached through CREATOR, reads it back, so the
 * receiving process rebuilds an event with the same value.
 */
package jp.co.velralio.dsdk.decolet.auth.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link IAuthListener IAuthListener}のonReleaseAuth()で通知されるイベント。
 */
public class AuthReleaseEvent implements Parcelable {
	public int authType;

	/**
	 * 初期化メソッド。
	 * 
	 * @param authType
	 *            {@link AuthType AuthTypeで定義}された認証タイプ
	 */
	public AuthReleaseEvent(int authType) {
		this.authType = authType;
	}

	/**
	 * 認証タイプを返します。
	 * 
	 * @return 認証タイプ（{@link AuthType AuthTypeで定義}された値）
	 */
	public int getAuthType() {
		return this.authType;
	}

	/** Creator<AuthReleaseEvent> 生成メソッド */
	public static final Creator<AuthReleaseEvent> CREATOR = new Creator<AuthReleaseEvent>() {
		@Override
		public AuthReleaseEvent createFromParcel(final Parcel in) {
			return new AuthReleaseEvent(in);
		}

		@Override
		public AuthReleaseEvent[] newArray(final int size) {
			return new AuthReleaseEvent[size];
		}
	};

	/** Parcelを初期化するコンストラクター */
	private AuthReleaseEvent(final Parcel in) {
		// Reads the one int that writeToParcel wrote, so any new field must be added to both
		// methods at the same position.
		authType = in.readInt();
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
	}

}
