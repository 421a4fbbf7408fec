/*
 * Keeps the remote IAuthListener callbacks for one product id and keeps the native registration in
 * step with them: the first add sends ADDLISTENER and the last remove sends REMOVELISTENER, and
 * each blocks until notifyReceived delivers the reply matched by request id. Events passed to
 * dispatchTask run on the AuthServiceDispatcher thread and come back to InvokeHandlerImpl. It
 * broadcasts them, answers through the sender and records the latest setup and successful login
 * per auth type. A listener added later is sent those records alone so it catches up. start must
 * be called before events are delivered, and shutdown stops the thread and drops every listener.
 */
package jp.co.velralio.dsdk.decolet.auth;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.dsdk.decolet.auth.service.AddedResult;
import jp.co.velralio.dsdk.decolet.auth.service.AuthType;
import jp.co.velralio.dsdk.decolet.auth.service.IAuthListener;
import jp.co.velralio.dsdk.decolet.auth.service.LoginEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LogoutEvent;
import jp.co.velralio.dsdk.decolet.auth.service.RemovedResult;
import jp.co.velralio.dsdk.decolet.system.LockMachineState;

/**
 * バインダーとの通信や、リスナーごとの差異を吸収する
 * 
 */
class AuthServiceClient {
    private static final String TAG = "ASC";

    /**
     * MUTEX serializes add, remove and the broadcasts in InvokeHandlerImpl, so the listener set
     * and the recorded states change together. SYNC ties sending a request to storing its
     * processor, and notifyReceived takes it too, so a reply is never looked up before its
     * processor is in the map.
     */
    private final Object MUTEX = new Object(), SYNC = new Object();
    
	/**
	 * Passed with every ADDLISTENER and REMOVELISTENER request so the native side knows which
	 * product the registration is for.
	 */
	private final String productId;
	private final Sender sender;

	private final ListenerList listenerList = new ListenerList();
	private final AuthServiceDispatcher dispatcher = new AuthServiceDispatcher(new InvokeHandlerImpl());
	/**
	 * Latest setup task per auth type, kept from setup until release, and replayed to each
	 * listener added after the first.
	 */
	private final Map<Integer, Task.SetupTask> setups = new ConcurrentHashMap<Integer, Task.SetupTask>();
	/**
	 * Last successful login task per auth type, replayed to late listeners; entries are dropped or
	 * updated by setLogoutStates.
	 */
	private final Map<Integer, Task.LoginTask> states = new ConcurrentHashMap<Integer, Task.LoginTask>();
	/**
	 * Processors waiting for a native reply, keyed by the id sender.putTask returned;
	 * notifyReceived removes the entry, so each reply is delivered once.
	 */
	private final Map<Long, AuthServiceProvider.ReceivedProcessor> processors = new ConcurrentHashMap<Long, AuthServiceProvider.ReceivedProcessor>();

	// package private
	AuthServiceClient(String productId, Sender sender) {
		this.productId = productId;
		this.sender = sender;
	}

	/**
	 * 通知処理を行うDispatcherを開始する
	 * 
	 */
	void start() {
	    Debugger.log(TAG, "start called.", 2);
		this.dispatcher.start();
	}
	
	/**
	 * 内部のスレッドやメモリー等の資源を開放する
	 * 
	 */
	void shutdown() {
	    Debugger.log(TAG, "shutdown called.", 2);
		this.dispatcher.shutdown();

		this.listenerList.kill();
	}
	
	/**
	 * リスナーを新規登録する
	 * 
	 * @param listener 登録対象のリスナー
	 * @return 登録に成功した場合は1 失敗した場合はそれ以外の値
	 * @throws RemoteException リモートからの呼び出しだけなので、通常使用で発生することはない
	 * @throws NullPointerException 引数がnullの場合
	 */
	int addAuthListener(IAuthListener listener) throws RemoteException {
        Debugger.log(TAG, "addListener called.", 2);

        if (listener == null) {
            throw new NullPointerException();
        }
		// 同時に登録されるのを防ぐため
		synchronized (this.MUTEX) {

		    Object lock = new Object();
            try {
                // The lock object is fresh for this call, so the matching unlocks in finally
                // release exactly what was taken here, on every return path.
                LockMachineState.getInstance().lockOffline(lock);
                LockMachineState.getInstance().lockPowerOff(lock);
                Debugger.log(TAG, "locked off.", 3);
            	// Emptiness is read before register so that only the listener that turns the list
            	// from empty to non-empty triggers the native registration.
            	boolean isFirst = this.listenerList.isEmpty();
	            if (!this.listenerList.register(listener)) {
	                // 二重登録ならば
	                return AddedResult.FAILED;
	            }
	            // Only the first listener needs a native round trip, and its result decides the
	            // return value.
	            if (isFirst) {
                    return addFirstAuthListener(listener);
	            }

	            Debugger.log(TAG, "add listener.", 3);
		        // すでに登録されたリスナーがいるので
		        // 現在のセットアップ状態と登録状態を返す
	            for (Task.SetupTask task : this.setups.values()) {
	                this.dispatcher.putTask(task, listener);
	            }
	            
	            for (Task.LoginTask task : this.states.values()) {
	                this.dispatcher.putTask(task, listener);
	            }
	        	
		        return AddedResult.SUCCESS;
            }
            finally {
                LockMachineState.getInstance().unlockOffline(lock);
                LockMachineState.getInstance().unlockPowerOff(lock);
                Debugger.log(TAG, "unlock off.", 3);
            }
		}
	}
    /**
     * Registers with the native side and waits for its reply. It is called with MUTEX held and the
     * listener already in the list, and it removes the listener again on any outcome other than
     * success or a successful retry.
     */
    private int addFirstAuthListener(IAuthListener listener) {
        Debugger.log(TAG, "add first.", 2);

        // 始めて登録されたのでネイティブでも登録する
        AuthServiceBinder.SendingProcessorImpl sendingProc = new AuthServiceBinder.SendingProcessorImpl();
        ReceivedProcessorImpl receivedProc = new ReceivedProcessorImpl();
        synchronized (SYNC) {    
            // The request is sent and its processor stored while SYNC is held. A reply that
            // arrives in between waits in notifyReceived until the processor can be found.
            long id = sender.putTask(MessageCommand.ADDLISTENER, this.productId, sendingProc);
            // If sending fails, no reply will come, so the listener is taken back out and nothing
            // waits.
            if (!sendingProc.getResult()) {
                Debugger.log(TAG, "result failed.", 3);
                this.listenerList.unregister(listener);
                return AddedResult.FAILED;
            }

            this.processors.put(id, receivedProc);
        }
        // Blocks outside SYNC, so notifyReceived can take SYNC and hand over the reply.
        int result = receivedProc.getResult();

        Debugger.log(TAG, "received result is "+result, 3);
        switch (result) {
        // The native side says this product is already registered. removeAuthListener runs on the
        // same thread, and MUTEX is reentrant, so it takes this listener out and, since the list
        // is then empty, sends REMOVELISTENER. After that the listener is registered again and
        // ADDLISTENER is retried once.
        case AddedResult.FAILED_ALREADY_ADDED:
            // アプリの二重登録防止機能で現在登録されているリスナーを削除しておく
            int removeRes = RemovedResult.FAILED;
            try {
                removeRes = this.removeAuthListener(listener);
            } catch (RemoteException e) {
                Debugger.log(TAG, "remove exception", 4);
                e.printStackTrace();
            }
            // 削除に失敗
            if (removeRes != RemovedResult.SUCCESS) {
                Debugger.log(TAG, "remove ng..", 4);
                break;
            }
            Debugger.log(TAG, "remove ok!!", 3);
            
            // ここまで来たら、removeAuthListener()の中でunregister()はされているので、
            // 再度登録する
            this.listenerList.register(listener);
            // その部分の処理である下記に入る

            // 始めて登録されたのでネイティブでも登録する
            AuthServiceBinder.SendingProcessorImpl reSendingProc = new AuthServiceBinder.SendingProcessorImpl();
            ReceivedProcessorImpl reReceivedProc = new ReceivedProcessorImpl();
            synchronized (SYNC) {
                long id = sender.putTask(MessageCommand.ADDLISTENER, this.productId, reSendingProc);
                if (!reSendingProc.getResult()) {
                    Debugger.log(TAG, "reAdd result failed.", 4);
                    this.listenerList.unregister(listener);
                    return AddedResult.FAILED;
                }

                this.processors.put(id, reReceivedProc);
            }
            // There is no break, so control falls through to the SUCCESS case and the retry's
            // result is returned as it is.
            result = reReceivedProc.getResult();

        case AddedResult.SUCCESS:
            break;
        // Any other code rolls back the local registration, so the list stays empty and the next
        // add is again treated as the first.
        default:
            Debugger.log(TAG, "delete listener.", 3);
            this.listenerList.unregister(listener);
        }

        return result;
    }

	/**
	 * 登録済のリスナーを削除する
	 * 
	 * @param listener 削除対象のリスナー
	 * @return 削除に成功した場合は1 失敗した場合はそれ以外の値
	 * @throws RemoteException リモートからの呼び出しだけなので、通常使用で発生することはない
	 * @throws NullPointerException 引数がnullの場合
	 */
	int removeAuthListener(IAuthListener listener) throws RemoteException {
        Debugger.log(TAG, "removeListener called.", 2);

        if (listener == null) {
			throw new NullPointerException();
		}

		// 同時に登録されるのを防ぐため
		synchronized (this.MUTEX) {

            Object lock = new Object();
		    try {
                LockMachineState.getInstance().lockOffline(lock);
                LockMachineState.getInstance().lockPowerOff(lock);
                Debugger.log(TAG, "locked off.", 3);
	            // unregister also reports true when only the cache held the listener, so a
	            // listener whose process died can still be removed here.
	            if (!this.listenerList.unregister(listener)) {
	                // 未登録ならば
	                return RemovedResult.FAILED;
	            }
	            // The native registration is kept while at least one listener remains; it is
	            // dropped only with the last one.
	            if (!this.listenerList.isEmpty()) {
	                // リスナーがまだ残っているなら削除OK
	                return RemovedResult.SUCCESS;
	            }
	            
	            Debugger.log(TAG, "last removed.", 3);
	            // 全て削除されたのでネイティブ側に伝える
	            AuthServiceBinder.SendingProcessorImpl sendingProc = new AuthServiceBinder.SendingProcessorImpl();
	            ReceivedProcessorImpl receivedProc = new ReceivedProcessorImpl();
	            synchronized (SYNC) {
	                long id = this.sender.putTask(MessageCommand.REMOVELISTENER, this.productId, sendingProc);
	                if (!sendingProc.getResult()) {
	                    Debugger.log(TAG, "result failed.", 3);
	                    // Sending failed, so the listener is put back and the native registration
	                    // still matches a non-empty list.
	                    this.listenerList.register(listener);
	                    return RemovedResult.FAILED;
	                }
	
	                this.processors.put(id, receivedProc);
	            }
	            int result = receivedProc.getResult();
	
	            Debugger.log(TAG, "received result is "+result, 3);
	            switch (result) {
	            case RemovedResult.SUCCESS:
	                break;
	            default:
                    Debugger.log(TAG, "add listener.", 3);
	                // The native side refused the removal, so the listener is registered again to
	                // keep the list and the native state in step.
	                this.listenerList.register(listener);
	            }
	    
	            return result;
		    }
		    finally {
                LockMachineState.getInstance().unlockOffline(lock);
                LockMachineState.getInstance().unlockPowerOff(lock);
                Debugger.log(TAG, "unlock off.", 3);
		    }
		}
	}
	
	/**
	 * リスナーが登録されているかどうかを返す
	 * 
	 * @return 登録されていない場合はtrue 登録されている場合はfalse
	 */
	boolean isEmpty() {
	    return this.listenerList.isEmpty();
	}
	
	/**
	 * 通知処理をDispatcherに依頼する
	 * 
	 * @param task 通知するタスク
	 */
	void dispatchTask(Task.ListenerNotifyTask task) {
        Debugger.log(TAG, "dispatchTak called.", 2);

        this.dispatcher.putTask(task);
	}
	
	// タスクをセットするメソッド群
	// なんか被ってんなぁ
	private void setLoginStates(Task.LoginTask task) {
	    // Only successful logins are recorded, so a failed attempt never overwrites a login that
	    // late listeners should still be told about.
	    if (task.getEvent().getResult() == LoginEvent.SUCCESS) {
            this.states.put(task.getEvent().getAuthType(), task);
	    }
	}
	
	/**
	 * Acts only on a successful logout for an auth type that has a recorded login. ACCOUNTING with
	 * a detail keeps its entry with that detail, while every other case deletes the entry.
	 */
	private void setLogoutStates(Task.LogoutTask task) {
	    if (task.getEvent().getResult() == LogoutEvent.SUCCESS) {
	        int type = task.getEvent().getAuthType();
	        if (this.states.containsKey(type))
	        {
	            switch (type) {
                // 部分ログアウト後の詳細タイプは、保持中のログインタスク自身にコピーして設定する(後から登録されたリスナーへの再通知に使われる)
                case AuthType.ACCOUNTING:
                    Task.LoginTask login = this.states.get(type);
                    if (task.getEvent().getAuthTypeDetail() == null) {
                        // AuthTypeDetailが流れてこない場合
                        this.states.remove(type);
                        break;
                    }
                    // The detail is cloned, so later changes to the logout event's array do not
                    // reach the stored login task.
                    login.setAuthTypeDetail(task.getEvent().authTypeDetail.clone());
                    break;
                default:
                    this.states.remove(type);
                }
	        }
	    }
	}

	private void setupTask(Task.SetupTask task) {
	    this.setups.put(task.getEvent().getAuthType(), task);
	}
	
	private void releaseTask(Task.ReleaseTask task) {
	    this.setups.remove(task.getEvent().getAuthType());
	}
	
	// 受信処理を紐づける
	/**
	 * リモート側から受信したListenerServiceTaskを元に通知処理を行う
	 * 通知処理については非同期なので、終了したタイミングで通知される
	 * 
	 * @param task リモートから受信されたタスク
	 */
    void notifyReceived(Task.ListenerServiceTask task) {
        Debugger.log(TAG, "notifyReceived called.", 2);

        // Holding SYNC here means a reply waits until its sender has stored the processor, so it
        // is never dropped as unknown in that gap.
        synchronized (this.SYNC) {
            AuthServiceProvider.ReceivedProcessor processor = this.processors.remove(task.getId());
            // An id with no waiting processor, such as a repeat or a reply to a request that was
            // never stored, is ignored.
            if (processor == null) {
                return;
            }
            Debugger.log(TAG, "notify processor[id=" + task.getId() + "]", 3);
            processor.notifyReceived(task);
        }
    }
	
	/**
	 * リモートからの受信待ちをするための同期処理を行う
	 * 
	 */
	private static class ReceivedProcessorImpl implements AuthServiceProvider.ReceivedProcessor {
	    /**
	     * One-shot waiter: getResult blocks until notifyReceived sets the result, and returns at
	     * once if the reply has already arrived. LOCK is static, so all instances share it and
	     * every waiter is woken to check its own flag.
	     */
	    private static final Object LOCK = new Object();

	    private final String TAG = "RPI";
	    
	    /**
	     * Guarded by LOCK; it is set once by notifyReceived and never cleared, so each instance
	     * serves a single reply.
	     */
	    private boolean isProcessed = false;
	    private int result;
	    
	    private ReceivedProcessorImpl() {}
	    
	    @Override
	    public void notifyReceived(Task.ListenerServiceTask task) {
	        Debugger.log(TAG, "notifyReceived called.", 2);

	        synchronized (LOCK) {
	            // result is written before the flag, both inside LOCK, so a waiter that sees the
	            // flag also sees the value.
	            this.result = task.getResult();
	            this.isProcessed = true;
                LOCK.notifyAll();
            }
	        Debugger.log(TAG, "LOCK.notify", 3);
	    }
	    
	    /**
	     * アプリケーションより呼び出される呼び出し元となる
	     * 
	     * @return IDに対応するnativeからの戻り値
	     */
	    int getResult() {
	        Debugger.log(TAG, "getResult called.", 2);

	        synchronized (LOCK) {
	            // 同期待ち
	            while (!this.isProcessed) {
	                try {
	                    Debugger.log(TAG, "LOCK.wait", 3);
	                    LOCK.wait();
	                } catch (InterruptedException e) {
	                    Debugger.log(TAG, e.getMessage(), 4);
	                }
	            }
	            return this.result;
	        }
	    }
	}
	
	/**
	 * IAuthListenerの自動管理を行う
	 * 
	 */
	private final class ListenerList extends RemoteCallbackList<IAuthListener> {
	    private final String TAG = "LL";
	    
		/**
		 * Binders of the registered listeners. A binder stays here after the base list drops it on
		 * process death, so isEmpty and unregister go by this set until onCallbackDied removes it.
		 */
		private final Set<IBinder> caches = new HashSet<IBinder>();

		private ListenerList() { }
		
		@Override
		public synchronized boolean register(IAuthListener listener, Object cookie) {
		    Debugger.log(TAG, "register called.", 2);

		    // The cache is filled only when the base list accepts the listener, so registering the
		    // same binder twice leaves the cache unchanged and returns false.
		    boolean result = super.register(listener, cookie);
		    if (result) {
		        this.caches.add(listener.asBinder());
		        Debugger.log(TAG, "added.", 3);
		    }
			return result;
		}
		
		@Override
		public synchronized boolean unregister(IAuthListener listener) {
            Debugger.log(TAG, "unregister called.", 2);

            boolean result = super.unregister(listener);
            // The base list drops a listener whose process died before onCallbackDied, so the
            // cache decides for it.
            if (this.caches.remove(listener.asBinder())) {
                result = true;
                Debugger.log(TAG, "removed.", 3);
            }
            return result;
		}

		@Override
		public void kill() {
		    Debugger.log(TAG, "kill called.", 2);

		    // The cache is cleared and the native side told before the base list is killed.
		    clearAll();

			super.kill();
		}

		@Override
		public void onCallbackDied(IAuthListener listener, Object cookie) {
	        Debugger.log(TAG, "onCallckbackDied called.", 2);

	        try {
	            // Going through removeAuthListener means the death of the last listener also sends
	            // REMOVELISTENER and undoes the native registration.
	            removeAuthListener(listener);
	        } catch (RemoteException e) {
	            Debugger.log(TAG, e.getMessage(), 4);
	        }
		}
		
		/**
		 * キャッシュの状態により登録されているかどうかを判断する
		 * 
		 * @return 登録されていない場合はtrue 登録されている場合はfalse
		 */
        boolean isEmpty() {
            return this.caches.isEmpty();
        }

        /**
		 * 登録されている全てのリスナーを削除する
		 */
		synchronized void clearAll() {
		    Debugger.log(TAG, "clearAll called.", 2);

		    if (this.caches.isEmpty()) {
		        return;
		    }

		    // Removing through the iterator empties the set, the same as clearing it.
		    Iterator<IBinder> ite = this.caches.iterator();
		    while (ite.hasNext()) {
		        ite.next();
		        ite.remove();
		    }

		    // This one-way request sends no processor and waits for no reply.
		    AuthServiceClient.this.sender.putTask(MessageCommand.REMOVELISTENER, AuthServiceClient.this.productId);
		}
		
		
	}
	
	/**
	 * Each method either sends the event to the one listener the dispatcher attached to the task
	 * or, when that listener is null, broadcasts it to all listeners, answers the sender and
	 * updates the recorded state.
	 */
	private class InvokeHandlerImpl implements AuthServiceDispatcher.InvokeHandler {
        private final String TAG = "IHI";

        private InvokeHandlerImpl() {
        }
        
   
	    @Override
        public void doLoginEvent(Task.LoginTask task, IAuthListener listener) {
            Debugger.log(TAG, "doLoginEvent called.", 2);
            if (listener != null) {
                Debugger.log(TAG, "notify.", 0);
                try {
                    // The single-listener path is a replay for a newly added listener, so it sends
                    // no answer and leaves the records alone.
                    listener.login(task.getEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // MUTEX keeps add and remove from running between the broadcast and the state
                // update. A listener added before the broadcast gets the event, and one added
                // after gets it by replay.
                synchronized (AuthServiceClient.this.MUTEX) {
                    Debugger.log(TAG, "notify all.", 3);
                    // beginBroadcast returns the number of live callbacks to index with
                    // getBroadcastItem, and finishBroadcast must follow before the next broadcast.
                    int count = AuthServiceClient.this.listenerList.beginBroadcast();
                    Debugger.log(TAG, count + " listeners.", 0);
                    for (int i = 0; i < count; i++) {
                        // Each listener's failure is caught on its own, so one broken callback
                        // does not stop the rest.
                        try {
                            AuthServiceClient.this.listenerList.getBroadcastItem(i).login(task.getEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Debugger.log(TAG, "notified "+i+"th.", 0);
                    }

                    // The answer goes back after every listener has been called, whether or not
                    // any call failed.
                    AuthServiceClient.this.sender.putTask(task.getAnsCommand(), task);

                    // When no live listener was reached, the native side is told to drop this
                    // product's registration.
                    if (count <= 0) {
                        AuthServiceClient.this.sender.putTask(MessageCommand.REMOVELISTENER, AuthServiceClient.this.productId);
                    }
                    AuthServiceClient.this.listenerList.finishBroadcast();

                    // The login is recorded only after the broadcast, so a listener added later
                    // replays the new state and not the old one.
                    AuthServiceClient.this.setLoginStates(task);
                }
            }
            
        }
	    
        @Override
        public void doLogoutEvent(Task.LogoutTask task, IAuthListener listener) {
            Debugger.log(TAG, "doLogoutEvent called.", 2);
            if (listener != null) {
                Debugger.log(TAG, "notify.", 0);
                try {
                    listener.logout(task.getEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                synchronized (AuthServiceClient.this.MUTEX) {
                    Debugger.log(TAG, "notify all.", 3);
                    int count = AuthServiceClient.this.listenerList.beginBroadcast();
                    Debugger.log(TAG, count + " listeners.", 0);
                    for (int i = 0; i < count; i++) {
                        try {
                            AuthServiceClient.this.listenerList.getBroadcastItem(i).logout(task.getEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Debugger.log(TAG, "notified "+i+"th.", 0);
                    }

                    AuthServiceClient.this.sender.putTask(task.getAnsCommand(), task);

                    if (count <= 0) {
                        AuthServiceClient.this.sender.putTask(MessageCommand.REMOVELISTENER, AuthServiceClient.this.productId);
                    }
                    AuthServiceClient.this.listenerList.finishBroadcast();

                    // Runs after the broadcast, with MUTEX still held, for the same reason as the
                    // login path.
                    AuthServiceClient.this.setLogoutStates(task);
                }
            }
        }

        @Override
        public void doSetupEvent(Task.SetupTask task, IAuthListener listener) {
            Debugger.log(TAG, "doSetupEvent called.", 2);
            if (listener != null) {
                Debugger.log(TAG, "notify.", 0);
                try {
                    listener.setup(task.getEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                synchronized (AuthServiceClient.this.MUTEX) {
                    Debugger.log(TAG, "notify all", 3);
                    int count = AuthServiceClient.this.listenerList.beginBroadcast();
                    Debugger.log(TAG, count + " listeners.", 0);
                    // リスナーに転送
                    for (int i = 0; i < count; i++) {
                        try {
                            AuthServiceClient.this.listenerList.getBroadcastItem(i).setup(task.getEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Debugger.log(TAG, "notified "+i+"th.", 0);
                    }

                    AuthServiceClient.this.sender.putTask(task.getAnsCommand(), task);

                    if (count <= 0) {
                        AuthServiceClient.this.sender.putTask(MessageCommand.REMOVELISTENER, AuthServiceClient.this.productId);
                    }
                    AuthServiceClient.this.listenerList.finishBroadcast();

                    // Recorded after the broadcast, so a listener added later is replayed the
                    // setup it missed.
                    AuthServiceClient.this.setupTask(task);
                }
            }
            
        }
        
        @Override
        public void doReleaseEvent(Task.ReleaseTask task, IAuthListener listener) {
            Debugger.log(TAG, "doReleaseEvent called.", 2);
            if (listener != null) {
                Debugger.log(TAG, "notify.", 0);
                try {
                    listener.release(task.getEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                synchronized (AuthServiceClient.this.MUTEX) {
                    Debugger.log(TAG, "notify all.", 3);
                    int count = AuthServiceClient.this.listenerList.beginBroadcast();
                    Debugger.log(TAG, count + " listeners.", 0);
                    for (int i = 0; i < count; i++) {
                        try {
                            AuthServiceClient.this.listenerList.getBroadcastItem(i).release(task.getEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Debugger.log(TAG, "notified "+i+"th.", 0);
                    }

                    AuthServiceClient.this.sender.putTask(task.getAnsCommand(), task);

                    if (count <= 0) {
                        AuthServiceClient.this.sender.putTask(MessageCommand.REMOVELISTENER, AuthServiceClient.this.productId);
                    }
                    AuthServiceClient.this.listenerList.finishBroadcast();

                    // The release clears the recorded setup for its auth type, so later listeners
                    // are not sent a setup that has already ended.
                    AuthServiceClient.this.releaseTask(task);
                }
            }
        }
    }

}
