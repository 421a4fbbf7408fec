/*
 * Runs queued listener notification tasks one at a time on a single background thread, and maps
 * each task's command to the matching InvokeHandler method. putTask queues a task, optionally tied
 * to one listener by task id. start launches the loop once, and shutdown ends it, dropping tasks
 * still in the queue. After shutdown the executor cannot be restarted, so start then does nothing.
 */
package jp.co.velralio.dsdk.decolet.auth;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.auth.service.IAuthListener;

/**
 * 通知処理の呼び出しをIAuthListenerの各メソッドにmappingする
 *
 */
class AuthServiceDispatcher {
    private static final String TAG = "ASD";
    
    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000;

    /**
     * One thread, so tasks reach the handler in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final BlockingQueue<Task.ListenerNotifyTask> queue = new LinkedBlockingQueue<Task.ListenerNotifyTask>();
    private volatile boolean started = false;
    /**
     * Holds a single target listener per task id, from putTask until the dispatcher takes that
     * task; a task with no entry is broadcast.
     */
    private Map<Long, IAuthListener> listeners = new ConcurrentHashMap<Long, IAuthListener>();
    
    private final InvokeHandler handler;
    
    private Future<?> future;

    AuthServiceDispatcher(InvokeHandler handler) {
        this.handler = handler;
    }

    /**
     * タスクの受信と通知の処理を開始する
     * この作業により内部ではスレッドが生成される
     */
    void start() {
        Debugger.log(TAG, "start called.", 2);

        // An executor that has been shut down cannot take new work, so a second start after
        // shutdown only logs.
        if (this.executor.isShutdown()) {
            Debugger.log(TAG, "already shutdowned.", 4);
            return;
        }
        // started is volatile, so a second call from another thread sees the first one and does
        // not submit a second loop.
        if (started) {
            Debugger.log(TAG, "alreayd started.", 4);
            return;
        }
        started = true;
        this.future = this.executor.submit(new DispatcherTask());
    }

    /**
     * タスクの受信と通知を行うスレッドを終了させる
     * 
     * 仕様上、キューにたまっていたタスクは通知されずに終了してしまう
     * 処理中のタスクは中断され終了する
     */
    void shutdown() {
        Debugger.log(TAG, "shutdown called.", 2);
        
        if (this.executor.isShutdown()) {
            Debugger.log(TAG, "already shutdowned.", 4);
            return;
        }

        // If the loop was never submitted, shutdown returns before shutting the executor down, so
        // start can still run later.
        if (!started) {
            Debugger.log(TAG, "start yet.", 4);
            return;
        }

        // Shut down first, so the interrupted dispatcher loop sees isShutdown and ends.
        this.executor.shutdown();
        if (this.future != null) {
            // Cancelling with interrupt wakes the loop if it is blocked in queue.take.
            this.future.cancel(true);
        }
        try {
            // Waits at most SHUTDOWN_AWAIT_TIME_MS (1000 ms) for the current task to end, then
            // returns either way.
            this.executor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Debugger.log(TAG, e.getMessage(), 4);
        }
    }

    
    /**
     * 通知するタスクをキューに追加する
     * 
     * @param task 通知するタスク
     */
    void putTask(Task.ListenerNotifyTask task) {
        this.putTask(task, null);
    }

    void putTask(Task.ListenerNotifyTask task, IAuthListener listener) {
        Debugger.log(TAG, "dispatch[command=" + task.getCommand() + ",pid=" + task.getProductId() + "]", 2);

        try {
            // The listener is stored before the task is queued, so the dispatcher thread always
            // finds it when it takes the task.
            if (listener != null) {
                listeners.put(task.getId(), listener);
                Debugger.log(TAG, "put Listener[key=" + task.getId() + "]", 3);
            }

            // The queue has no bound, so put does not block in practice; an interrupt is only
            // logged, and the task is not queued.
            this.queue.put(task);
            Debugger.log(TAG, "put["+task.getId()+"]", 3);
        } catch (InterruptedException e) {
            Debugger.log(TAG, e.getMessage(), 4);
        }
    }
    
    private class DispatcherTask implements Runnable {
        private final String TAG = "DT";
        
        @Override
        public void run() {
            // The loop ends only when the executor has been shut down. An interrupted take leaves
            // task null and goes back to the check.
            while (!executor.isShutdown()) {
                Task.ListenerNotifyTask task = null;
                try {
                    task = queue.take();
                } catch (InterruptedException e1) {
                    Debugger.log(TAG, e1.getMessage(), 4);
                }
                if (task == null) {
                    continue;
                }
                Debugger.log(TAG, "dispatch[id=" + task.getId() + "]", 3);

                // Removing the entry ties the listener to this one delivery; a later task with the
                // same id is broadcast unless a new listener was put for it.
                IAuthListener listener = listeners.remove(task.getId());
                if (listener != null)
                {
                    Debugger.log(TAG, "listener removed.", 3);
                }

                invokeEvent(task, listener);
            }
        }
        


        /**
         * 通知処理に対応したリスナーメソッドを呼び出す
         * タスクによるメソッドの振り分け
         * 
         * @param task 通知用のタスク
         */
        private void invokeEvent(Task.ListenerNotifyTask task, IAuthListener listener) {
            // The task's raw command is turned into a TaskCommand. Commands other than the four
            // handled here throw AssertionError, which ends run and with it the loop.
            TaskCommand command = TaskCommand.getCommand(task.getCommand());
            Debugger.log(TAG, "invoke[command="+command.getName()+"]", 2);

            switch (command) {
            case LOGIN:
                handler.doLoginEvent((Task.LoginTask)task, listener);
                break;
            case LOGOUT:
                handler.doLogoutEvent((Task.LogoutTask)task, listener);
                break;
            case SETUP:
                handler.doSetupEvent((Task.SetupTask)task, listener);
                break;
            case RELEASE:
                handler.doReleaseEvent((Task.ReleaseTask)task, listener);
                break;
            default:
                throw new AssertionError(command.getName() + " is invalid value.");
            }
        }
    }
    
    interface InvokeHandler {
        void doLoginEvent(Task.LoginTask task, IAuthListener listener);
        void doLogoutEvent(Task.LogoutTask task, IAuthListener listener);
        void doReleaseEvent(Task.ReleaseTask task, IAuthListener listener);
        void doSetupEvent(Task.SetupTask task, IAuthListener listener);
    }
}
