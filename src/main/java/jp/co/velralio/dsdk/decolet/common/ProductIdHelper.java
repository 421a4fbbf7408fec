/*
 * Extracts a numeric product ID from manifest metadata and returns null as soon as any check
 * fails.
 */
package jp.co.velralio.dsdk.decolet.common;

import android.content.pm.ApplicationInfo;

/**
 * プロダクトIDを読み出します。
 * 
 */
public final class ProductIdHelper {

	public static final String METADATA_KEY_REQUIRED_FUNCTION = "jp.co.velralio.advop.metadata.RequiredFunction";
	public static final String PREFIX_LIMIT_FUNC_SDKJ = "limit_func_sdkj,";

	private ProductIdHelper() {
	}

	/**
	 * プロダクトIDを読み出します。
	 * 
	 * @param applicationInfo アプリケーションの情報
	 * @return プロダクトID（読み出しに失敗した場合は{@code null}）
	 */
	public static String loadProductId(final ApplicationInfo applicationInfo) {
		if ((applicationInfo == null) || (applicationInfo.metaData == null)) {
			return null;
		}

		String requiredFunction = applicationInfo.metaData.getString(METADATA_KEY_REQUIRED_FUNCTION);
		if (requiredFunction == null) {
			return null;
		}
		
		if (!requiredFunction.startsWith(PREFIX_LIMIT_FUNC_SDKJ)) {
			return null;
		}
		
		// For example, "limit_func_sdkj, 12345" gives "12345": the prefix is cut off, including
		// its comma, and trim removes the space.
		String strProductId = requiredFunction.substring(PREFIX_LIMIT_FUNC_SDKJ.length()).trim();
		// プロダクトIDは数値であることを確認する
		try {
			// The parsed value is discarded and only the trimmed string is returned, so "007"
			// stays "007", while an empty remainder or a number beyond the long range is rejected.
			Long.parseLong(strProductId);
		} catch (NumberFormatException e) {
			return null;
		}
		
		return strProductId;
	}

}
