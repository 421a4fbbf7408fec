package jp.co.velralio.dsdk.decolet.auth.service;

/**
 * {@link IAuthService IAuthService}の {@link IAuthService#removeAuthListener 「認証イベントリスナを削除するメソッド」}の
 * 実行結果用定数定義クラス。
 */
public final class RemovedResult {

	/**
	 * 成功を表す値。
	 */
	public static final int SUCCESS = 1;

	/**
	 * 失敗を表す値。
	 */
	public static final int FAILED = -1;

	/**
	 * 別のアプリケーションにより既に削除済であることを表す値。
	 */
	public static final int FAILED_ALREADY_REMOVED = -2;

}
