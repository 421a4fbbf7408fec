/*
 * Implements the IPC service stub through which client apps register callbacks and send panel
 * commands, each keyed by a product id. Each public call first rejects null arguments. It then
 * checks the declared product id against the one read from the calling process's package metadata,
 * and only then looks up the matching PanelEventFilterClient in a map guarded by its own monitor.
 * Registration creates and starts a client for an unseen id, and a client later asks to be removed
 * and shut down through onClientShutdownRequest. Decoded incoming messages are routed to a client
 * by product id through dispatchEvent, and clearClients shuts every client down.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.decolet.common.ProductIdHelper;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonDecoder;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonEncoder;

class PanelEventFilterBinder extends IPanelEventFilterService.Stub
	implements PanelEventFilterClient.RequestHandler {

	/** ログ出力用のタグ */
	private static final String TAG = "CSPF_PFS";

	/** ログ出力時のヘッダ情報用文字列 */
	private static final String MSG_HEAD = "[Binder]";

	private final Context context;

	private final Sender sender;
	
	private final JsonEncoder encoder;

	private final JsonDecoder decoder;

	/**
	 * Maps product id to its single client; every read or write of the map happens inside
	 * synchronized(mClients), while the client methods reached through it are called after the
	 * lock is released.
	 */
	private final HashMap<String, PanelEventFilterClient> mClients
		= new HashMap<String, PanelEventFilterClient>();

	PanelEventFilterBinder(final Context context,
						  final Sender sender,
						  final JsonEncoder encoder,
						  final JsonDecoder decoder) {
		this.context = context;
		this.sender = sender;
		this.encoder = encoder;
		this.decoder = decoder;
	}

	/**
	 * Reached from a client when its last callback is gone or it is being killed. The entry is
	 * removed first so later lookups miss it, and shutdown runs outside the lock. A repeat call
	 * for the same id finds nothing and does nothing.
	 */
	@Override
	public void onClientShutdownRequest(final String productId) {
		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.remove(productId);
		}
		if (null != client) {
			client.shutdown();
		}
	}

	/**
	 * Snapshots and clears the map under the lock, then shuts each client down unlocked. A client
	 * that still has callbacks calls back into onClientShutdownRequest during shutdown, but the
	 * map is already empty, so that call removes nothing.
	 */
	void clearClients() {
		ArrayList<PanelEventFilterClient> clientList
			= new ArrayList<PanelEventFilterClient>();
		synchronized (mClients) {
			clientList.addAll(mClients.values());
			mClients.clear();
		}
		for (PanelEventFilterClient client : clientList) {
			client.shutdown();
		}
	}
	
	/**
	 * Linear search of the running processes for the given pid, returning its process name;
	 * returns "" when the list is null or no process has that pid.
	 */
	private String getPackageNameFromPid(int pid){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if(null != l) {
			for(ActivityManager.RunningAppProcessInfo p : l){
				if(p.pid == pid){
					return p.processName;
				}
			}
		}
		return "";
	}
	
	/**
	 * Returns null when the package manager does not know the name, otherwise whatever
	 * ProductIdHelper reads from the application info fetched with its meta-data.
	 */
	private String loadProductId(String packagename) {
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appinfo = null;
		try {
			appinfo = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, MSG_HEAD + "Not found package.", e);
			return null;
		}
		return ProductIdHelper.loadProductId(appinfo);
	}
	
	/**
	 * Must run on the Binder thread handling the incoming call, because Binder.getCallingPid
	 * identifies the caller only there. The callers have already rejected a null productId, so a
	 * null required id (unknown package) always fails the equals test.
	 */
	private boolean checkRequiredProductId(final String productId){
		boolean result = true;
		final int callingPid = Binder.getCallingPid();
		String packagename = getPackageNameFromPid(callingPid);
		String requiredProductId = loadProductId(packagename);
		if(!productId.equals(requiredProductId)) {
			// 申告されたProductIdが偽装のおそれあり
			Log.w(TAG, MSG_HEAD + "questionable productId["+productId+"]. package["+packagename
					+"] required["+requiredProductId+"].");
			result = false;
		}
		return result;
	}

	@Override
	public boolean registerCallback(final String productId, 
									final IPanelEventFilterCallback callback)
			throws RemoteException {

		if (isDebugLogEnabled()) {
			Log.d(TAG, MSG_HEAD + "registerCallback");
		}

		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		
		if (null == callback) {
			throw new NullPointerException("callback must not be null.");
		}
		
		// A mismatch is reported as false rather than an exception, the same result as a refused
		// registration.
		if (!checkRequiredProductId(productId)) {
			return false;
		}

		PanelEventFilterClient client = null;
		// Lookup, creation, start and insertion share one lock, so two concurrent registrations
		// for the same id end up with one client.
		synchronized (mClients) {
			client = mClients.get(productId);
			if (null != client) {
				// 既に登録済み
				Log.i(TAG, MSG_HEAD + "Already registerd. (" + productId + ")");
			} else {
				client = new PanelEventFilterClient(
									productId, this, sender, encoder, decoder);
				// Started before it is put into the map, so its dispatcher is running before
				// dispatchEvent can reach it.
				client.start();
				mClients.put(productId, client);

				Log.i(TAG, MSG_HEAD + "New registerd. (" + productId + ")");
			}
		}
		
		// Called outside the lock. The client's first successful registration sends the connect
		// command, and a client already shut down returns false.
		return client.registerCallback(callback);
	}

	@Override
	public boolean unregisterCallback(final String productId,
									  final IPanelEventFilterCallback callback)
			throws RemoteException {
		
		if (isDebugLogEnabled()) {
			Log.d(TAG, MSG_HEAD + "unregisterCallback");
		}

		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		
		if (null == callback) {
			throw new NullPointerException("callback must not be null.");
		}

		// 偽装するつもりがなければProductIdの検証エラーは発生しない
		if (!checkRequiredProductId(productId)) {
			return false;
		}
		
		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(productId);
		}
		
		if (null == client) {
			Log.i(TAG, MSG_HEAD + "Not registerd productId. (" + productId + ")");
			return false;
		}		
		// Removing a client's last callback makes it queue a disconnect command and ask, through
		// onClientShutdownRequest, to be removed from the map.
		return client.unregisterCallback(callback);
	}
	
	@Override
	public boolean isConnected(final String productId)
			throws RemoteException {
		
		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		// 偽装するつもりがなければProductIdの検証エラーは発生しない
		if (!checkRequiredProductId(productId)) {
			return false;
		}
		
		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(productId);
		}
		
		if (null == client) {
			Log.i(TAG, MSG_HEAD + "isConnected: invalid productId. (" + productId + ")");
			return false;
		}		
		// Reflects the client's connected flag, which is set only when a connect response arrives,
		// not at registration.
		return client.isConnected();
	}

	@Override
	public boolean sendComponentAction(final String productId, 
			final String componentId, final String action, final Map additional)
			throws RemoteException {

		if (isDebugLogEnabled()) {
			Log.d(TAG, MSG_HEAD + "sendComponentAction");
		}
		
		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		
		if (null == componentId) {
			throw new NullPointerException("componentId must not be null.");
		}
		
		if (null == action) {
			throw new NullPointerException("action must not be null.");
		}
		
		// 偽装するつもりがなければProductIdの検証エラーは発生しない
		if (!checkRequiredProductId(productId)) {
			return false;
		}

		// Runs before the client lookup, so missing parameters throw IllegalArgumentException even
		// for an id that has no client.
		verifyAdditionalParams(action, additional);
		
		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(productId);
		}
		
		if (null == client) {
			Log.i(TAG, MSG_HEAD + "sendComponentAction: invalid productId. (" + productId + ")");
			return false;
		}
		// The client returns false when it is shut down or not yet connected.
		return client.sendComponentAction(componentId, action, additional);
	}
	
	/**
	 * Only the presence of keys is checked, not their values or types. For example, action
	 * "key_typed" with a map lacking "keyCode" throws "required additional parameters. [KeyCode]".
	 * Any other action passes unchecked, even with a null map.
	 */
	private void verifyAdditionalParams(final String action, final Map additional){
		
		if("key_press".equals(action)
			|| "key_release".equals(action)
			|| "key_typed".equals(action)) {
				if(null == additional) {
					throw new IllegalArgumentException(REQUIRED_MESSAGE);
				}
				final Object keyCode = additional.get("keyCode");
				if(null == keyCode) {
					throw new IllegalArgumentException(REQUIRED_MESSAGE+" [KeyCode]");
				}
		} else if ("soft_input_res".equals(action)) {
			if(null == additional) {
				throw new IllegalArgumentException(REQUIRED_MESSAGE);
			}
			final Object rescode = additional.get("result");
			if(null == rescode) {
				throw new IllegalArgumentException(REQUIRED_MESSAGE+" [SoftInputResultCode]");
			}
			final Object response = additional.get("response");
			if(null == response) {
				throw new IllegalArgumentException(REQUIRED_MESSAGE+" [SoftInputResultResponse]");
			}
		}
	}
	
	@Override
	public boolean sendRequestAttributes(final String productId, final String[] componentIds)
			throws RemoteException {

		if (isDebugLogEnabled()) {
			Log.d(TAG, MSG_HEAD + "sendRequestAttributes");
		}
		
		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		
		if (null == componentIds) {
			throw new NullPointerException("componentIds must not be null.");
		}
		
		// 偽装するつもりがなければProductIdの検証エラーは発生しない
		if (!checkRequiredProductId(productId)) {
			return false;
		}

		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(productId);
		}
		
		if (null == client) {
			Log.i(TAG, MSG_HEAD + "sendRequestAttributes: invalid productId. (" + productId + ")");
			return false;
		}
		return client.sendRequestAttributes(componentIds);
	}
	
	@Override
	public boolean sendOptionalMessage(final String productId, 
			final String messageId, final String optionalMessage)
			throws RemoteException {

		if (isDebugLogEnabled()) {
			Log.d(TAG, MSG_HEAD + "sendOptionalMessage");
		}
		
		if (null == productId) {
			throw new NullPointerException("productId must not be null.");
		}
		
		if (null == messageId) {
			throw new NullPointerException("messageId must not be null.");
		}
		
		if (null == optionalMessage) {
			throw new NullPointerException("optionalmessage must not be null.");
		}
		
		// 偽装するつもりがなければProductIdの検証エラーは発生しない
		if (!checkRequiredProductId(productId)) {
			return false;
		}

		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(productId);
		}
		
		if (null == client) {
			Log.i(TAG, MSG_HEAD + "sendOptionalMessage: invalid productId. (" + productId + ")");
			return false;
		}
		return client.sendOptionalMessage(messageId, optionalMessage);
	}

	/**
	 * Messages whose product id has no client are dropped silently; otherwise the message is
	 * queued on that client's dispatcher.
	 */
	void dispatchEvent(final JsonDecoder.Message message) {
		PanelEventFilterClient client = null;
		synchronized (mClients) {
			client = mClients.get(message.getProductId());
		}
		if (null != client) {
			client.dispatchEvent(message);
		}
	}

	/**
	 * Always returns true, so every debug log guarded by this check is written.
	 */
	private static boolean isDebugLogEnabled() {
		return true;
	}

	/** 必要な追加パラメータが無い場合のメッセージ */
	private static final String REQUIRED_MESSAGE ="required additional parameters.";
}
