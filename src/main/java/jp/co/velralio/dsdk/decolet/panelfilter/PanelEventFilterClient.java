/*
 * Holds the state for one product id: a list of remote callbacks, a connected flag and a
 * dispatcher that delivers decoded events. Outgoing requests are encoded to JSON strings and
 * queued on the shared Sender, but only while the client is connected and not shut down. The
 * callback list drives the connection lifecycle. The first registration sends a connect command,
 * and when the last callback is unregistered or dies a disconnect is sent and the RequestHandler
 * is asked to remove this client. Incoming events pass through dispatchEvent to the Dispatcher,
 * which is given CallbackInvoker as its handler; the invoker updates connected and broadcasts to
 * every registered callback.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;

import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonDecoder;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonEncoder;

class PanelEventFilterClient {

	/** ログ出力用のタグ */
	private static final String TAG = "CSPF_PFS";

	/** ログ出力時のヘッダ情報用文字列 */
	private static final String MSG_HEAD = "[Client]";

	private final PanelEventFilterCallbackList callbackList = new PanelEventFilterCallbackList();

	private final CallbackInvoker invoker = new CallbackInvoker();

	private final String productId;

	private final RequestHandler handler;

	private final Sender sender;

	private final Dispatcher dispatcher;

	private final JsonEncoder encoder;

	/**
	 * Written by CallbackInvoker and read by binder calls without a lock, hence volatile.
	 */
	private volatile boolean connected = false;

	/**
	 * One-way flag; once true, register, unregister and every send are refused.
	 */
	private volatile boolean shutdowned = false;

	PanelEventFilterClient(
			final String productId,
			final RequestHandler handler,
			final Sender sender,
			final JsonEncoder encoder,
			final JsonDecoder decoder
	) {
		this.productId = productId;
		this.handler = handler;
		this.sender = sender;
		this.dispatcher = new Dispatcher(productId, invoker, decoder);
		this.encoder = encoder;
	}

	void start() {
		dispatcher.start();
	}

	/**
	 * Kill runs first, so if callbacks remain a disconnect and a removal request are sent before
	 * the dispatcher stops. A second call does nothing.
	 */
	void shutdown() {
		if (!shutdowned) {
			shutdowned = true;

			callbackList.kill();
			dispatcher.shutdown();

			Log.i(TAG, MSG_HEAD + "shutdowned (" + productId + ")");
		}
	}

	/**
	 * With a null handler nothing is requested and the client stays wherever it is held.
	 */
	private void requestShutdown() {
		if (null != handler) {
			handler.onClientShutdownRequest(productId);
		}
	}

	boolean registerCallback(final IPanelEventFilterCallback callback) {
		boolean result = false;
		if (shutdowned) {
			Log.i(TAG, MSG_HEAD + "this client is already shutdowned.");
		} else {
			// The one-argument register of RemoteCallbackList delegates to the overridden
			// two-argument one, so the connect logic below applies.
			result = callbackList.register(callback);
		}
		return result;
	}

	boolean unregisterCallback(final IPanelEventFilterCallback callback) {
		boolean result = false;
		if (shutdowned) {
			Log.i(TAG, MSG_HEAD + "this client is already shutdowned.");
		} else {
			result = callbackList.unregister(callback);
		}
		return result;
	}
	
	boolean isConnected() {
		return connected;
	}

	/**
	 * Only queues the command; connected becomes true later, when doConnectEvent runs on the
	 * response.
	 */
	private void sendConnectCommand() {
		Log.i(TAG, MSG_HEAD + "send connect command (" + productId + ")");
		String message = encoder.encodeConnection(productId);
		sender.putCommand(message);
	}

	private void sendDisconnectCommand() {
		Log.i(TAG, MSG_HEAD + "send disconnect command (" + productId + ")");
		String message = encoder.encodeDisconnection(productId);
		sender.putCommand(message);
	}

	/**
	 * True means the command was queued on the Sender, not that it was delivered.
	 */
	boolean sendComponentAction(final String componentId, final String action, final Map additional) {
		boolean result = false;
		if (shutdowned) {
			Log.i(TAG, MSG_HEAD + "request denied (already shutdowned)");
		} else if (!connected) {
			// Xlet側未接続時は投げない
			Log.i(TAG, MSG_HEAD + "request denied (not connected to Xlet)");
		} else {
			String message = encoder.encodeComponentAction(productId, componentId, action, additional);
			Log.i(TAG, String.format("%ssendComponentAction:%s,%s,%s",MSG_HEAD ,productId, componentId, action));
			sender.putCommand(message);
			result = true;
		}
		return result;
	}

	boolean sendRequestAttributes(final String[] componentIds) {
		boolean result = false;
		if (shutdowned) {
			Log.i(TAG, MSG_HEAD + "request denied (already shutdowned)");
		} else if (!connected) {
			// Xlet側未接続時は投げない
			Log.i(TAG, MSG_HEAD + "request denied (not connected to Xlet)");
		} else {
			String message = encoder.encodeRequestAttributes(productId, componentIds);
			Log.i(TAG, String.format("%ssendRequestAttributes:%s,%d",MSG_HEAD ,productId, componentIds.length));
			sender.putCommand(message);
			result = true;
		}
		return result;
	}
	
	boolean sendOptionalMessage(final String messageId, final String optionalmessage) {
		boolean result = false;
		if (shutdowned) {
			Log.i(TAG, MSG_HEAD + "request denied (already shutdowned)");
		} else if (!connected) {
			// Xlet側未接続時は投げない
			Log.i(TAG, MSG_HEAD + "request denied (not connected to Xlet)");
		} else {
			String message = encoder.encodeOptionalMessage(productId, messageId, optionalmessage);
			Log.i(TAG, String.format("%ssendOptionalMessage:%s,%s,...",MSG_HEAD ,productId, messageId));
			sender.putCommand(message);
			result = true;
		}
		return result;
	}

	void dispatchEvent(final JsonDecoder.Message message) {
		dispatcher.putEvent(message);
	}

	interface RequestHandler {
		void onClientShutdownRequest(final String productId);
	}

	/**
	 * Each broadcast is bracketed by beginBroadcast and finishBroadcast in finally. The first
	 * callback that throws ends the loop, so the callbacks after it miss that event.
	 */
	private class CallbackInvoker
		implements Dispatcher.InvokeHandler {

		@Override
		public void doConnectEvent() {

			Log.i(TAG, MSG_HEAD + "receive connect response (" + productId + ")");
			// Set before broadcasting, so a callback that queries isConnected during onConnected
			// already sees true.
			connected = true;

			final int count = callbackList.beginBroadcast();
			try {
				for (int i = 0; i < count; i++) {
					IPanelEventFilterCallback callback =
						callbackList.getBroadcastItem(i);
					callback.onConnected(productId);
				}
			} catch (Exception e) {
				// 失敗した時点で以降の通知は行わない
				Log.w(TAG, MSG_HEAD + "callback failed.", e);
			} finally {
				callbackList.finishBroadcast();
			}
		}

		@Override
		public void doDisconnectEvent() {

			Log.i(TAG, MSG_HEAD + "receive disconnect response (" + productId + ")");
			// Cleared before broadcasting, so sends from within onDisconnected are already
			// refused.
			connected = false;

			final int count = callbackList.beginBroadcast();
			try {
				for (int i = 0; i < count; i++) {
					IPanelEventFilterCallback callback =
						callbackList.getBroadcastItem(i);
					callback.onDisconnected(productId);
				}
			} catch (Exception e) {
				Log.w(TAG, MSG_HEAD + "callback failed.", e);
			} finally {
				callbackList.finishBroadcast();
			}
		}

		@Override
		public void doComponentEvent(final String componentId, final String attribute,
				final String action, final Map<String, String> additional) {
			
			final int count = callbackList.beginBroadcast();
			try {
				for (int i = 0; i < count; i++) {
					IPanelEventFilterCallback callback =
						callbackList.getBroadcastItem(i);
					callback.onNotifyAttributes(componentId, attribute, action, additional);
				}
			} catch (Exception e) {
				Log.w(TAG, MSG_HEAD + "callback failed.", e);
			} finally {
				callbackList.finishBroadcast();
			}
		}

		@Override
		public void doOptionalMessageEvent(final String messageId, final String optionalmessage) {

			final int count = callbackList.beginBroadcast();
			try {
				for (int i = 0; i < count; i++) {
					IPanelEventFilterCallback callback =
						callbackList.getBroadcastItem(i);
					callback.onReceiveOptionalMessage(messageId, optionalmessage);
				}
			} catch (Exception e) {
				Log.w(TAG, MSG_HEAD + "callback failed.", e);
			} finally {
				callbackList.finishBroadcast();
			}
		}
	}

	/**
	 * mCaches keeps the binders of the registered callbacks, and emptiness is judged from it.
	 * Every override is synchronized on this list, and the locks are reentrant for the nested
	 * calls made during shutdown.
	 */
	final class PanelEventFilterCallbackList
		extends RemoteCallbackList<IPanelEventFilterCallback> {

		private final HashSet<IBinder> mCaches;
		
		public PanelEventFilterCallbackList() {
			mCaches = new HashSet<IBinder>();
		}

		@Override
		public synchronized boolean register(IPanelEventFilterCallback callback,Object cookie) {
			// Emptiness is read before registering, so only a move from zero callbacks to one
			// sends the connect command.
			boolean isPreConnect = isEmpty();
			boolean result = super.register(callback, cookie);
			if(result) {
				mCaches.add(callback.asBinder());
				if(isPreConnect) {
					// Xlet側に接続要求を送る
					sendConnectCommand();
				}
			}
			return result;
		}

		@Override
		public synchronized boolean unregister(IPanelEventFilterCallback callback) {

			boolean result = super.unregister(callback);
			if(result) {
				mCaches.remove(callback.asBinder());
				// The last callback leaving sends a disconnect and requests shutdown. Traced: the
				// request removes this client from the map and calls shutdown, whose kill then
				// finds mCaches empty and sends no second disconnect.
				if(isEmpty()) {
					// 正常な切断シーケンス
					sendDisconnectCommand();
					requestShutdown();
				}
			}
			return result;
		}

		@Override
		public synchronized void kill() {
			// Only a kill with callbacks still present sends the disconnect here. In the
			// clearClients path the map is already empty, so the removal request finds nothing.
			if(!isEmpty()) {
				// あえて正しい切断コマンドを送ってもらう
				sendDisconnectCommand();
				requestShutdown();
			}
			mCaches.clear();
			super.kill();
		}

		@Override
		public synchronized void onCallbackDied(IPanelEventFilterCallback callback, Object cookie) {

			// remove returns false for a binder no longer cached, so a death notice for a callback
			// already unregistered sends nothing.
			boolean isRealyDied = mCaches.remove(callback.asBinder());

			if(isRealyDied) {
				if(isEmpty()) {
					// 異常な切断シーケンス
					sendDisconnectCommand();
					requestShutdown();
				}
			}
		}

		/**
		 * Answers from mCaches rather than from the count the superclass keeps.
		 */
		public synchronized boolean isEmpty() {
			return mCaches.isEmpty();
		}
	}
}
