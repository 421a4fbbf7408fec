/*
 * Keeps one TCP connection to the host and port given to the constructor, opened in the background
 * and handed out through getSocket. init starts a ConnectThread that retries until connected and
 * then keeps polling until shutdown, and once also starts a CATSConnectThread that only logs and
 * sets a flag. closeClient closes and clears the socket and sets the shutdown flag that ends the
 * connect loop.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * ソケット通信クライアント
 */
public class SocketClient {
	/**
	 * Logcat出力のタグ情報
	 */
	private static final String TAG = "CSPF_SWS";

	/**
	 * ログ出力用クラス名
	 */
	private static final String CLASSNAME = "[" + SocketClient.class.getSimpleName() + "]";

	/**
	 * Port
	 */
	private int port = 65000;

	/**
	 * アドレス
	 */
	private String hostname = "gw.machine.address";

	/**
	 * Socket
	 */
	private volatile Socket sock = null;

	/**
	 * ConnectThread
	 */
	private ConnectThread cTh = null;

	/**
	 * シャットダウンフラグ
	 */
	private volatile boolean shutdown = true;

	/**
	 * Javavm状態
	 */
	private volatile boolean isJavaVMON = true;

	/**
	 * CATSConnectThread
	 */
	private CATSConnectThread CATSTh = null;
	/**
	 * CATS初回処理完了フラグ
	 */
	private volatile boolean isFirCATSReadJVMOK = false;

	/**
	 * コンストラクタ
	 * 
	 * @param hostname
	 *            アドレス
	 * @param port
	 *            ポート
	 */
	public SocketClient(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	/**
	 * 初期化
	 */
	public void init() {
		// Once the connect loop has timed out this flag stays false, so init does nothing;
		// shutdown is cleared first so that a new ConnectThread's loop can run.
		if (isJavaVMON) {
			shutdown = false;
			if (cTh == null || !cTh.isAlive()) {
				// A connect attempt starts only when no connect thread is alive and there is no
				// socket or it is closed; an open socket is left as it is.
				if (sock != null) {
					if (sock.isClosed()) {
						// 接続処理スレッド開始
						cTh = new ConnectThread(hostname, port);
						cTh.start();
						// 初回のため
						if (!isFirCATSReadJVMOK) {
							CATSTh = new CATSConnectThread();
							CATSTh.start();
						}
					}
				} else {
					// 接続処理スレッド開始
					cTh = new ConnectThread(hostname, port);
					cTh.start();
					// 初回のため
					if (!isFirCATSReadJVMOK) {
						CATSTh = new CATSConnectThread();
						CATSTh.start();
					}
				}

			}
		}
	}

	/**
	 * Socketの取得
	 * 
	 * @return Socket
	 */
	public Socket getSocket() {
		return sock;
	}

	/**
	 * Socketのクローズ
	 * 
	 */
	public void closeClient() {
		// Setting shutdown first ends the ConnectThread loop at its next check, and lets a connect
		// that completes after this call close its new socket.
		shutdown = true;
		try {
			if (sock != null) {
				sock.close();
			}
		} catch (IOException e) {
		}
		sock = null;
		cTh = null;
		CATSTh = null;
		Log.i(TAG, CLASSNAME + "disconnected");
	}

	/**
	 * CATS起動設定
	 */
	class CATSConnectThread extends Thread {

		@Override
		public void run() {
			Log.i(TAG, CLASSNAME + "cats connecting...");
			// 1: SPデータへのアクセスなし
			String resultStr = "1";

			Log.i(TAG, CLASSNAME + "setting_info : " + resultStr + " - The CSPF is not access to the SP data.");
			Log.i(TAG, CLASSNAME + "cats connection success!!!");
			// Set after logging so that later init calls no longer start this thread.
			isFirCATSReadJVMOK = true;
		}
	}

	/**
	 * ConnectThread
	 */
	class ConnectThread extends Thread {

		/**
		 * ポート
		 */
		private int port = 65000;

		/**
		 * アドレス
		 */
		private String hostname = "gw.machine.address";

		/**
		 * コンストラクタ
		 * 
		 * @param hostname
		 *            アドレス
		 * @param port
		 *            ポート
		 */
		public ConnectThread(String hostname, int port) {
			this.hostname = hostname;
			this.port = port;
		}

		@Override
		public void run() {
			// A host that never answers ends the loop after a first 30 s wait and then 59 waits of
			// 5 s, about 325 s of sleeping plus the time each failed connect takes.
			int reTry = 60;// 5min
			int sleepTimes = 30000;// 30sec

			Log.i(TAG, CLASSNAME + "connecting... ");
			while (!shutdown) {
				try {
					if (sock == null) {
						sock = new Socket(hostname, port);
						Log.i(TAG, CLASSNAME + "Socket connection success!!!");
						if (shutdown) {
							// closeClient ran while this connect was under way
							closeClient();
						}
					} else {
						// 接続済みの間はリトライ回数を戻して待機する
						reTry = 60;// 5min
						try {
							Thread.sleep(sleepTimes);
						} catch (InterruptedException e) {
							Log.d(TAG, CLASSNAME, e);
						}
					}
				} catch (IOException e) {
					try {
						Thread.sleep(sleepTimes);
					} catch (InterruptedException ee) {
						Log.d(TAG, CLASSNAME, ee);
					}
					if (shutdown) {
						break;
					}
				}
				// While connected, reTry is reset to 60 just before this decrement, so only
				// consecutive failed attempts can bring it to zero.
				sleepTimes = 5000;// 5sec
				reTry--;
				if (reTry == 0) {
					Log.i(TAG, CLASSNAME + "Socket connection timeout!!");
					// Stops any later init from reconnecting.
					isJavaVMON = false;
					closeClient();
					break;
				}
			}

		}
	}

}
