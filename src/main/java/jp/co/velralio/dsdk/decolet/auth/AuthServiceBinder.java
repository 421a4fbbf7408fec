/*
 * Receives IAuthService calls and keeps one AuthServiceClient per product ID in a concurrent map.
 * A client is created for the first listener of a product and is shut down and removed once it has
 * no listeners. Adding, removing and shutdown run under one static lock, so their map checks and
 * client start/stop steps never interleave. A logout request goes to the shared Sender with a
 * SendingProcessorImpl, and the calling thread blocks until the sender reports the outcome. Tasks
 * from the server are routed by product ID to the matching client.
 */
package jp.co.velralio.dsdk.decolet.auth;

import android.os.RemoteException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.dsdk.decolet.auth.service.AddedResult;
import jp.co.velralio.dsdk.decolet.auth.service.IAuthListener;
import jp.co.velralio.dsdk.decolet.auth.service.IAuthService;
import jp.co.velralio.dsdk.decolet.auth.service.RemovedResult;

/**
 * {@link IAuthService}の要求を受け取るBinderクラス
 */
public class AuthServiceBinder extends IAuthService.Stub {

	/** privateフィールドのロックオブジェクト */
	private static final Object MUTEX = new Object();

	/** ログタグ */
	private static final String TAG = "ASB";

	/** 送信クラス */
	private Sender sender;

	/** enableになったproductIDごとの管理 */
	private Map<String, AuthServiceClient> clients = new ConcurrentHashMap<String, AuthServiceClient>();

	/**
	 * @param sender 送信クラス
	 */
	public AuthServiceBinder(Sender sender) {
		this.sender = sender;
	}

	@Override
	/** @see IAuthService#addAuthListener */
	public int addAuthListener(String productId, IAuthListener l)
			throws RemoteException {
		Debugger.log(TAG, "addListener called.", 0);

		if(productId == null || l == null){
			throw new NullPointerException();
		}

		synchronized (MUTEX) {
			boolean isFirst = false;

			// A client is made only for an unseen product ID; later calls reuse the one already in
			// the map.
			if(!clients.containsKey(productId)){
				isFirst = true;
			}
			AuthServiceClient client = clients.get(productId);

			if(isFirst){
				Debugger.log(TAG, "add first.", 3);
				client = new AuthServiceClient(productId, sender);
				clients.put(productId, client);
			}
			
			int result = client.addAuthListener(l);
			
			Debugger.log(TAG, "added result[" + result + "]", 0);

			// A freshly created client is started only if its first listener was accepted;
			// otherwise it is shut down and dropped, so no empty client stays in the map.
			if(isFirst){
				if(result != AddedResult.SUCCESS){
					Debugger.log(TAG, "empty.", 3);
					client.shutdown();
					clients.remove(productId);
				}
				else {
					client.start();
				}
			}
			
			return result;
		}
	}
	
	@Override
	/** @see IAuthService#removeAuthListener */
	public int removeAuthListener(String productId, IAuthListener l)
			throws RemoteException {
		Debugger.log(TAG, "removeListener called.", 0);

		if(productId == null || l == null){
			throw new NullPointerException();
		}

		synchronized (MUTEX) {

			// An unknown product ID means no listener is held for it, so the call returns
			// FAILED_ALREADY_REMOVED without touching the map.
			if(!clients.containsKey(productId)){
				Debugger.log(TAG, "return[-2]", 2);
				return RemovedResult.FAILED_ALREADY_REMOVED;
			}
			
			AuthServiceClient client = clients.get(productId);

			int result = client.removeAuthListener(l);
			
			Debugger.log(TAG, "removed result[" + result + "]", 0);
			
			// Once the last listener is removed, the client is shut down and removed, so a later
			// add creates and starts a new one.
			if(client.isEmpty()){
				Debugger.log(TAG, "empty.", 3);
				client.shutdown();
				clients.remove(productId);
			}
			return result;
		}
	}

	@Override
	/** @see IAuthService#requestLogoutUsercode */
	public void requestLogoutUsercode(String productId)
			throws RemoteException {
		Debugger.log(TAG, "logoutUc called.", 0);

		if(productId == null){
			throw new NullPointerException();
		}

		SendingProcessorImpl processor = new SendingProcessorImpl();
		// putTask hands the request off, and getResult below blocks this binder thread until the
		// sending side calls notifyResult.
		sender.putTask(MessageCommand.LOGOUTUSERCODE, productId, processor);
	
		// A failed send reaches the remote caller as a RemoteException, because this method
		// returns nothing.
		if(!processor.getResult()){
			Debugger.log(TAG, "result failed.", 3);
			throw new RemoteException();
		}
		else{
			Debugger.log(TAG, "success.", 3);
		}
	}

	/**
	 * 全管理クラスのシャットダウンと保持情報の破棄を実行する
	 */
	void shutdown(){
		Debugger.log(TAG, "shutdown called.", 2);

		synchronized (MUTEX) {
			//各マネージャをすべてシャットダウン
			Set<String> set = clients.keySet();
			Iterator<String> ite = set.iterator();
			while (ite.hasNext()) {
				String pid = ite.next();
				AuthServiceClient client = clients.get(pid);
				client.shutdown();
				Debugger.log(TAG, "manager[pid=" + pid + "] is shutdowned.", 3);
			}
			// Every client is shut down first, and then the map is emptied in one step.
			clients.clear();
		}
	}
	
	/**
	 * サーバからのタスクを受け取り、指定のクライアントへタスクをディスパッチする
	 * @param task サーバから受け取ったタスク
	 */
	void dispatchTask(Task.ListenerNotifyTask task){
		Debugger.log(TAG, "dispatchTask called.", 2);

		String pid = task.getProductId();

		// With no client for the product, the task is passed back to the Sender with its answer
		// command instead of being dropped.
		if(!clients.containsKey(pid)){
			Debugger.log(TAG, "managers not containskey[pid=" + pid + "]", 3);
			sender.putTask(task.getAnsCommand(), task);
		}
		else{
			AuthServiceClient client = clients.get(pid);
			client.dispatchTask(task);
		}
	}

	/**
	 * サーバからのタスクを通知する
	 * @param task サーバから受け取ったタスク
	 */
	void notifyReceived(Task.ListenerServiceTask task){
		Debugger.log(TAG, "notifyReceived called.", 2);

		String pid = task.getProductId();

		// Notifications for products with no client are only logged and discarded.
		if(!clients.containsKey(pid)){
			Debugger.log(TAG, "managers not containskey[pid=" + pid + "]", 3);
		}
		else{
			AuthServiceClient client = clients.get(pid);
			client.notifyReceived(task);
		}
	}

	/**
	 * サーバへの送信タスクの終了イベントをまつクラス
	 */
	static class SendingProcessorImpl implements Sender.SendingProcessor {


		/** ログタグ */
		private final String TAG = "SPI";

		/** notifyResult()の受信ロックオブジェクト */
		private static final Object LOCK = new Object();

		/** 送信成功可否 */
		private boolean result;

		/** 送信処理が実行されたかどうかをあらわしたフラグ */
		private boolean isProcessed = false;

		/**
		 * @param result 送信成功可否
		 * @see jp.co.velralio.dsdk.decolet.auth.Sender.SendingProcessor#notifyResult(boolean)
		 */
		@Override
		public void notifyResult(boolean result) {
			Debugger.log(TAG, "notifyResult called.", 2);
			synchronized (LOCK) {
				this.result = result;
				isProcessed = true;
				LOCK.notifyAll();
			}
			Debugger.log(TAG, "LOCK.notify", 3);
		}

		/**
		 * 送信結果が通知されるまで待機し、その結果を返す。
		 *
		 * @return 送信成功可否
		 */
		boolean getResult(){
			Debugger.log(TAG, "getResult called.", 2);
			boolean result = false;

			synchronized (LOCK) {
				// LOCK is static, so notifyAll wakes the waiters of every processor, and each one
				// rechecks its own isProcessed flag. If notifyResult already ran, the call returns
				// at once. An interrupt is logged and the wait resumes.
				while (!isProcessed) {
					try {
						Debugger.log(TAG, "LOCK.wait", 3);
						LOCK.wait();
					} catch (InterruptedException e) {
						Debugger.log(TAG, e.getMessage(), 3);
					}
				}
				result = this.result;
			}

			return result;
		}
	}
}
