package jp.co.velralio.dsdk.decolet.system;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * モジュールからのデータをデーモンに送信する為のクラス
 */
public class MsgSender {
	/**
	 * Logcat出力のタグ情報
	 */
	private static final String TAG = "CSPF_SWS";

	/**
	 * ログ出力用クラス名
	 */
	private static final String CLASSNAME = "[" + MsgSender.class.getSimpleName() + "]";

	/**
	 * LinkedBlockingQueue
	 */
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	/**
	 * SenderThread
	 */
	private SenderThread sTh = null;

	/**
	 * SocketClient
	 */
	private SocketClient sc = null;

	/**
	 * 起動区分
	 */
	private volatile boolean started = false;

	/**
	 * コンストラクタ
	 * 
	 * @param sc
	 */
	MsgSender(SocketClient sc) {
		this.sc = sc;
		this.start();
	}

	/**
	 * モジュールからのデータ送信処理の開始
	 */
	void start() {
		if (!started) {
			sTh = new SenderThread();
			sTh.start();
			started = true;
		}
	}

	/**
	 * モジュールからのデータ送信処理の停止
	 */
	void shutdown() {
		// queue初期化
		queue.clear();
		// Pending messages are cleared before the thread is interrupted, so they are discarded,
		// not sent.
		if (started) {
			if (sTh != null) {
				sTh.interrupt();
			}
			started = false;
		}
		Log.d(TAG, CLASSNAME + "shutdowned");
	}

	/**
	 * モジュールからデータ送信
	 * 
	 * @param to
	 *            モジュール名
	 * @param data
	 *            送信データ(文字列型)
	 * @return 処理結果
	 */
	public boolean send(String to, String data) {
		boolean bResult = false;

		if (started) {
			try {
				// The message is wrapped as {"module":"<to>","msg":<data>}; data goes in unquoted,
				// so it must already be a JSON value. to goes in as-is between quotes.
				queue.put("{\"module\":\"" + to + "\",\"msg\":" + data + "}");
				bResult = true;
			} catch (InterruptedException e) {
			}
		}
		// Returns false if sending has not started or the put is interrupted; the message is not
		// queued then.
		return bResult;
	}

	/**
	 * Socket送信スレッド
	 */
	class SenderThread extends Thread {
		/**
		 * Socket
		 */
		private Socket sock = null;
		/**
		 * OutputStream
		 */
		private OutputStream os = null;
		/**
		 * コンストラクタ
		 * 
		 */
		public SenderThread() {
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			while (!this.isInterrupted()) {
				String data = null;
				try {
					// Blocks until a message arrives; an interrupt here ends the thread.
					data = queue.take();
				} catch (InterruptedException e1) {
					Log.d(TAG, CLASSNAME + "SenderThread interrupted");
					return;
				}

				sendData(data);
			}
		}

		/**
		 * ソケット生成有無のチェック
		 * 
		 * @return 結果
		 */
		private boolean canSend() {
			boolean res = false;

			// The socket is re-read on every attempt; when it is absent, closed or another than the
			// stream's, the stream is dropped, so it is rebuilt on the socket SocketClient provides.
			Socket streamSock = sock;
			sock = sc.getSocket();
			if (sock != null) {
				if (sock.isClosed() || sock != streamSock) {
					sock = sc.getSocket();
					os = null;
				}
			} else {
				sock = sc.getSocket();
				os = null;
			}

			if (sock != null) {
				if (os == null) {
					try {
						os = new BufferedOutputStream(sock.getOutputStream());
					} catch (IOException e) {
						Log.d(TAG, CLASSNAME, e);
						return res;
					}
				}

				res = true;
			}

			return res;
		}

		/**
		 * データ送信処理
		 * 
		 * @param data
		 *            送信データ
		 */
		private void sendData(String data) {
			if (data == null) {
				return;
			}

			byte[] buf;
			try {
				buf = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				Log.d(TAG, CLASSNAME, e1);
				return;
			}
			// The same message is retried every 500 ms until it is written or the thread is
			// interrupted; it is held, not dropped, while no socket is available.
			while (true) {
				if (this.isInterrupted()) {
					break;
				}

				try {
					if (canSend()) {
						os.write(buf, 0, buf.length);
						// データの終わりを示すセパレータ
						os.write('\n');
						// データをフラッシュ
						os.flush();
						break;
					}
				} catch (IOException e) {
					Log.d(TAG, CLASSNAME, e);
				}
				// 500ms Sleep
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.d(TAG, CLASSNAME + "SenderThread interrupted");
					break;
				}
			}
		}
	}
}
