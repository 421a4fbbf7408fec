package jp.co.velralio.dsdk.decolet.auth.service;

/**
 * 「{@link IAuthListener 認証イベントリスナ}」の登録結果用定数定義クラス。
 * 
 * <p>定義されている定数値は AIDL のインタフェースでの受け渡しに利用されます。
 */
public final class AddedResult {

	/**
	 * 成功を表す値。
	 */
	public static final int SUCCESS = 1;

	/**
	 * 失敗を表す値。
	 */
	public static final int FAILED = -1;

	/**
	 * 別のアプリケーションにより既に登録済みであることを表す値。
	 */
	public static final int FAILED_ALREADY_ADDED = -2;

	/**
	 * 別のアプリケーションにより既に削除済であることを表す値。
	 * <p>同じ登録情報に別アプリから削除指示が行われた場合は、通知を受け取れないものとします。
	 */
	public static final int FAILED_ALREADY_REMOVED = -3;

}
