/*
 * Receives JSON messages addressed to the "ch_decolet" module and hands them to a ReceiveHandler
 * on one background thread. start submits two tasks to a single-thread executor. ConnectTask polls
 * DecoletManager every 300 ms until a MsgReceiver exists and registers this object as its
 * listener. ReceiveTask then takes the messages that receive queued and passes each one to the
 * handler. Because there is only one thread, ReceiveTask starts only after ConnectTask returns.
 * start and shutdown may each be called once, in that order.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.system.DecoletManager;
import jp.co.velralio.dsdk.decolet.system.MsgListener;
import jp.co.velralio.dsdk.decolet.system.MsgReceiver;

class Receiver implements MsgListener {

    private static final String TAG = "CSPF_PFS";
    private static final String MSG_HEAD = "[" + Receiver.class.getSimpleName() + "]";

    private static boolean isDebugLogEnabled() {
        return false;
    }

    private static boolean isJsonTraceEnabled() {
        return false;
    }

    private static final long CONNECT_RETRY_TIME_MS = 300l;
    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000l;

    private static final String RECEIVE_MODULE_NAME = "ch_decolet";

    interface ReceiveHandler {
        void onReceiveEvent(String json);
    }

    /**
     * An unbounded queue, so receive never blocks the thread that delivers messages.
     */
    private final BlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();
    /**
     * With one thread, connect and receive run one after the other, and handler calls are never
     * concurrent.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Future<?> mConnectFuture;
    private Future<?> mReceiveFuture;
    private final ReceiveHandler mHandler;
    private volatile boolean started = false;

    Receiver(ReceiveHandler handler) {
        mHandler = handler;
    }

    /**
     * The object is one-shot. Calling this after shutdown or a second time throws, and it cannot
     * be restarted.
     */
    void start() {
        if (mExecutor.isShutdown()) {
            throw new IllegalStateException("Receiver was already shutdown.");
        } else if (started) {
            throw new IllegalStateException("Receiver has already started.");
        } else {
            started = true;
        }
        mConnectFuture = mExecutor.submit(new ConnectTask());
        // Queued behind ConnectTask, so messages are not drained until registration ends, by
        // success or by interruption.
        mReceiveFuture = mExecutor.submit(new ReceiveTask());
    }

    void shutdown() {
        if (mExecutor.isShutdown()) {
            throw new IllegalStateException("Receiver was already shutdown.");
        } else if (!started) {
            throw new IllegalStateException("Receiver does not started yet.");
        }
        
        // The listener is removed before the tasks are cancelled, so no new messages are queued
        // during teardown.
        MsgReceiver msgreceiver = DecoletManager.getInstance().getMsgReceiver();
        if (msgreceiver != null) {
            msgreceiver.removeListener(RECEIVE_MODULE_NAME);
        }

        if (mReceiveFuture != null) {
            // cancel(true) interrupts a running task, so a blocked take or sleep throws
            // InterruptedException and its loop breaks. A task still waiting in the executor never
            // runs.
            mReceiveFuture.cancel(true);
        }
        if (mConnectFuture != null) {
            mConnectFuture.cancel(true);
        }

        mExecutor.shutdown();
        try {
            // Waits at most 1 s. An interruption is swallowed, and shutdown returns anyway.
            mExecutor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        if (isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "shutdowned");
        }
    }

    @Override
    public void receive(String msg) {
        mQueue.add(msg);
    }

    private class ConnectTask implements Runnable {

        public void run() {
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "connect start");
            }
            try {
                doTask();
            } catch (RuntimeException e) {
                // The rethrown exception is captured in the task's Future, so the executor thread
                // survives and goes on to ReceiveTask.
                Log.w(TAG, MSG_HEAD + "connect aborted", e);
                throw e;
            }
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "connect done");
            }
        }

        private void doTask() {
            // Exits when a MsgReceiver is found, when the executor is shut down, or when the
            // thread is interrupted.
            while (!mExecutor.isShutdown()) {
                MsgReceiver msgReceiver = DecoletManager.getInstance().getMsgReceiver();
                if (msgReceiver != null) {
                    msgReceiver.addListener(RECEIVE_MODULE_NAME, Receiver.this);
                    break;
                }
                try {
                    Thread.sleep(CONNECT_RETRY_TIME_MS);
                } catch (InterruptedException e) {
                    // Interruption from shutdown ends the polling without registering a listener.
                    break;
                }
            }
        }
    }

    private class ReceiveTask implements Runnable {

        public void run() {
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "receive start");
            }
            try {
                doTask();
            } catch (RuntimeException e) {
                Log.w(TAG, MSG_HEAD + "receive aborted", e);
                throw e;
            }
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "receive done");
            }
        }

        private void doTask() {
            // A plain executor shutdown does not wake a blocked take, so the cancel interrupt in
            // shutdown is what ends this loop.
            while (!mExecutor.isShutdown()) {
                String json;
                try {
                    json = mQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (json != null) {
                    if (isJsonTraceEnabled()) {
                        Log.d(TAG, MSG_HEAD + "json:" + json);
                    }
                    // A RuntimeException from the handler is logged and rethrown above, which ends
                    // the loop, and no later messages are delivered.
                    mHandler.onReceiveEvent(json);
                }
            }
        }
    }
}
