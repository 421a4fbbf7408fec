package jp.co.velralio.dsdk.decolet.system.receiver;

/**
 * SDKアプリ状態リスナ
 *
 */
public interface StateInfoListener {

	/**
	 * このメソッドは状態通知MWからアプリ状態通知が送られた際に呼ばれる。
	 * @param productId 製品ID
	 */
	public void onReceiveAplStateConfirm(long productId);
	
	
	/**
	 * このメソッドは状態通知MWからアプリ状態問い合わせが送られた際に呼ばれる。
	 * @param productId 製品ID
	 * @return 状態情報
	 */
	public StateInfo onReceiveAplStateAsk(long productId);
	
	
	/**
	 * 状態情報
	 */
	public static class StateInfo {
		/*** エラー状態：Normal */
		public static final int ERROR_STATE_NORMAL = 0;
		/*** エラー状態：Error */
		public static final int ERROR_STATE_ERROR = 1;
		/*** エラー状態：Warn */
		public static final int ERROR_STATE_WARN = 2;
		
		/*** 発生エラー状態 */
		private int errState;
		/*** エラーメッセージ */
		private String errMessage;
		
		/**
		 * コンストラクタ
		 */
		public StateInfo(){
		}
		
		/**
		 * 発生状態の取得
		 * @return 発生状態
		 */
		public int getErrState() {
			return errState;
		}
		
		/**
		 * 発生状態の設定
		 * @param errState エラー状態
		 */
		public void setErrState(int errState) {
			if ((errState < ERROR_STATE_NORMAL) || (errState > ERROR_STATE_WARN)){
				throw new IllegalArgumentException("errState range failed.");
			}
			this.errState = errState;
		}
		
		/**
		 * エラーメッセージ
		 * @return エラーメッセージ
		 */
		public String getErrMessage() {
			return errMessage;
		}
		
		/**
		 * エラーメッセージ設定
		 * @param errMessage エラーメッセージ
		 */
		public void setErrMessage(String errMessage) {
			this.errMessage = errMessage;
		}
	}
}
