/*
 * Holds the intent action strings and extra keys for the app state Confirm and Ask exchange. Both
 * actions are built by appending a suffix to one shared prefix. The nested classes group the keys
 * by message: the Confirm input, the Ask input and outputs, and the outputs common to both. Every
 * product ID key, input or output, is the same string "product_id".
 */
package jp.co.velralio.dsdk.decolet.system.receiver;

/**
 * Only static constants are declared. Because the Ask input and output product ID keys share one
 * value, a reply that reuses the request extras keeps the same product ID slot.
 */
public class StateInfoIntentConst {
    /*** プレフィックス */
    private static final String INTENT_ACTION_PREFIX = "jp.co.velralio.advop.stateinfo.";

    /** SDKJアプリ状態通知Confirm Actionコード */
    public static final String APL_STATE_SDKJ_CONFIRM_INTENT = INTENT_ACTION_PREFIX + "APL_STATE_SDKJ_CONFIRM";

    /** SDKJアプリ状態問い合わせAsk Actionコード */
    public static final String APL_STATE_SDKJ_ASK_INTENT = INTENT_ACTION_PREFIX + "APL_STATE_SDKJ_ASK";

    /**
     * SDKJアプリ状態通知確認(Confirm) インテントパラメータ
     */
    public static final class AplStateSDKJConfirm {
        /** [入力]製品ID */
        public static final String IN_PRODUCT_ID_KEY = "product_id";
    }


    /**
     * SDKJアプリ状態問い合わせ(Ask) インテントパラメータ
     */
    public static final class AplStateSDKJAsk {
        /** [入力]製品ID */
        public static final String IN_PRODUCT_ID_KEY = "product_id";

        /** [出力]結果 */
        public static final String OUT_RESULT_KEY = "result";
        /** [出力]製品ID */
        public static final String OUT_PRODUCT_ID_KEY = "product_id";
        /** [出力]エラー状態 */
        public static final String OUT_ERR_STAT_KEY = "err_stat";
        /** [出力]エラーメッセージ */
        public static final String OUT_ERR_MESSAGE_KEY = "err_message";
    }


    /**
     *  共通インテントパラメータ
     */
    public static final class AplStateSDKJ {
        /** [出力]製品ID */
        public static final String OUT_PRODUCT_ID_KEY = "product_id";
        /** [出力]エラー状態 */
        public static final String OUT_ERR_STAT_KEY = "err_stat";
        /** [出力]エラーメッセージ */
        public static final String OUT_ERR_MESSAGE_KEY = "err_message";
    }
}
