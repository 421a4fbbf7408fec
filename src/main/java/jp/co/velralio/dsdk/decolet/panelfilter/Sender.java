/*
 * Delivers queued JSON commands to the "gw_decolet" module on one background thread, in the order
 * they were queued. putCommand appends to a deque. SenderTask takes each command and sends it
 * through the MsgSender looked up from DecoletManager. On failure, or when no sender exists yet,
 * the command goes back to the front of the deque and the task waits 300 ms before retrying. So a
 * failing command holds back every command behind it. start and shutdown may each be called once,
 * in that order.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.system.DecoletManager;
import jp.co.velralio.dsdk.decolet.system.MsgSender;

class Sender {

    private static final String TAG = "CSPF_PFS";
    private static final String MSG_HEAD = "[" + Sender.class.getSimpleName() + "]";

    private static boolean isDebugLogEnabled() {
        return false;
    }

    private static boolean isJsonTraceEnabled() {
        return false;
    }

    private static final long SEND_RETRY_TIME_MS = 300l;
    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000l;
    private static final String TARGET_MODULE_NAME = "gw_decolet";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * A deque rather than a queue, so a failed command can be put back at the head and keep its
     * place.
     */
    private final BlockingDeque<String> mDeque = new LinkedBlockingDeque<String>();
    private volatile boolean started = false;
    private Future<?> mTaskFuture;

    void start() {
        if (mExecutor.isShutdown()) {
            throw new IllegalStateException("Sender was already shutdown.");
        } else if (started) {
            throw new IllegalStateException("Sender has already started.");
        } else {
            started = true;
        }
        // The object is one-shot. A second start, or a start after shutdown, throws
        // IllegalStateException.
        mTaskFuture = mExecutor.submit(new SenderTask());
    }

    void shutdown() {
        if (mExecutor.isShutdown()) {
            throw new IllegalStateException("Sender was already shutdown.");
        } else if (!started) {
            throw new IllegalStateException("Sender does not started yet.");
        }

        // Interrupts the task whether it is blocked in take or sleeping. Commands still in the
        // deque are left unsent.
        mTaskFuture.cancel(true);
        mExecutor.shutdown();
        try {
            mExecutor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        if (isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "shutdowned");
        }
    }

    void putCommand(String json) {
        // Unbounded and non-blocking. LinkedBlockingDeque rejects null with a
        // NullPointerException.
        mDeque.add(json);
    }

    private class SenderTask implements Runnable {
        public void run() {
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "task start");
            }
            try {
                doTask();
            } catch (RuntimeException e) {
                Log.w(TAG, MSG_HEAD + "task aborted", e);
                throw e;
            }
            if (isDebugLogEnabled()) {
                Log.d(TAG, MSG_HEAD + "task done");
            }
        }

        private void doTask() {
            while (!mExecutor.isShutdown()) {
                String json;
                try {
                    json = mDeque.take();
                } catch (InterruptedException e) {
                    // Interruption while waiting ends the task, which happens when shutdown
                    // cancels it.
                    return;
                }
                if (json == null) {
                    continue;
                }
                // Looked up again for every command, so a sender that becomes available later is
                // used on the next retry.
                MsgSender sender = DecoletManager.getInstance().getMsgSender();
                if (sender != null) {
                    if (isJsonTraceEnabled()) {
                        Log.d(TAG, MSG_HEAD + "command:" + json);
                    }
                }
                // A missing sender counts as a failed send and leads to the same requeue-and-wait
                // path.
                boolean sended = sender != null ? sender.send(TARGET_MODULE_NAME, json) : false;
                if (sended) {
                    continue;
                } else {
                    // Example: with deque [A, B], if A fails it becomes [A, B] again, and A is
                    // retried 300 ms later before B is tried.
                    mDeque.addFirst(json);
                }

                try {
                    Thread.sleep(SEND_RETRY_TIME_MS);
                } catch (InterruptedException e) {
                    // Interruption during the back-off ends the task, and the requeued command
                    // stays in the deque.
                    break;
                }
            }
        }
    }

}
