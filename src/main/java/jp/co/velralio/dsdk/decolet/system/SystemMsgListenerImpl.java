/*
 * A singleton MsgListener that fans each received message text out to registered Messengers.
 * receive wraps the text under "MSG" and posts it to mHandler. On the handler's thread, the text
 * is parsed with SystemMessage, and when it has a command, a copy is sent to every registered
 * Messenger. Any Messenger whose send throws RemoteException is dropped. The copy-on-write list
 * lets sendAll iterate over a snapshot while other threads add or remove entries.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemMsgListenerImpl implements MsgListener{
	private final static String	mName = "ch_system";
	private static SystemMsgListenerImpl instance	= new SystemMsgListenerImpl();
	private CopyOnWriteArrayList<Messenger> messengers = new CopyOnWriteArrayList<Messenger>();

	private SystemMsgListenerImpl() {
	};

	public static SystemMsgListenerImpl getInstance() {
		return instance;
	}

	public static String getModuleName() {
		return mName;
	}

	public void addMessenger(Messenger messenger) {
		// Keeps each messenger at most once; Messenger equality compares the underlying binder.
		messengers.addIfAbsent(messenger);
	}

	public void removeMessenger(Messenger messenger) {
		messengers.remove(messenger);
	}

	@Override
	public void receive(String msg) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putString("MSG", msg);
		message.setData(data);
		mHandler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which here is the
	 * thread that first loads the class, because the instance is built in a static initializer.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			SystemMessage oneMsg = new SystemMessage(data.getString("MSG"));

			// Text that fails to parse gives a null command, and the message is dropped.
			String cmd = oneMsg.get("command");
			if (cmd != null) {
				// A copy is needed because the looper recycles msg after handleMessage returns.
				sendAll(Message.obtain(msg));
			}
		}

			private void sendAll(Message msg) {
				ListIterator<Messenger> liter = messengers.listIterator();
	
				while (liter.hasNext()) {
					Messenger messenger = liter.next();
					 try {
					 // each messenger gets its own copy: a message is queued only once
					 messenger.send(Message.obtain(msg));
					 } catch (RemoteException e) {
					 // its process is gone
					 messengers.remove(messenger);
					 }
				}
			}
		};
	}
