package jp.co.velralio.dsdk.decolet.auth;

import android.util.Log;

/**
 * ログ出力クラス
 * <p>level 4 は失敗を表し警告として、0 から 3 はイベントとトレースとして出力します。</p>
 */
final class Debugger {

    private static final int LEVEL_FAILURE = 4;

    private Debugger() {
    }

    static void log(String tag, String msg, int level) {
        // e.getMessage() may be null, so the text is built with valueOf.
        String text = String.valueOf(msg);
        if (level >= LEVEL_FAILURE) {
            Log.w(tag, text);
        } else {
            Log.d(tag, text);
        }
    }
}
