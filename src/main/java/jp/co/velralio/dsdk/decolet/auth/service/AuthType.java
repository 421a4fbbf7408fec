/*
 * Defines int codes for authentication kinds, numbered 0 to 4, and a separate range from 50 up for
 * accounting detail codes; the event classes' Javadoc points to these for their authType and
 * authTypeDetail fields.
 */
package jp.co.velralio.dsdk.decolet.auth.service;

/**
 * 認証タイプ定義クラス。
 */
public final class AuthType {
	/**
	 * The private constructor blocks instantiation, because the class only holds constants.
	 */
	private AuthType() {
	}

	/*************************************************************
	 * 認証種別タイプ
	 *************************************************************/
	/** 管理者認証。 */
	public static final int ADMIN_AUTHENTICATION = 0;

	/** 課金管理。 */
	public static final int ACCOUNTING = 1;

	/** ユーザーコード認証。 */
	public static final int USERCODE_AUTHENTICATION = 2;

	/** ユーザーコード認証、基本認証、ウィンドウズ認証、LDAP認証。 */
	public static final int PERSONAL_AUTHENTICATION = 3;

	/** CE認証。 */
	public static final int CE_AUTHENTICATION = 4;

	/*******************************************************
	 * 認証種別詳細コード
	 *******************************************************/
	/** 認証詳細：KeyCounter。 */
	public static final int DETAIL_KEYCOUNTER = 50;

	/** 認証詳細：CoinRack。 */
	public static final int DETAIL_COINRACK = 51;

	/** 認証詳細：KeyCard。 */
	public static final int DETAIL_KEYCARD = 52;

	/** 認証詳細：上記以外の課金システム。 */
	public static final int DETAIL_OTHER_ACCOUNTING = 53;

}
