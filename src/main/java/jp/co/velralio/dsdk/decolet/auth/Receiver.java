/*
 * Subscribes to the system message receiver on the "auth" channel, turns each incoming string into
 * a Task, and hands tasks one by one to a handler. Both jobs share one single-thread executor:
 * ConnectTask polls every 300 ms until DecoletManager offers a MsgReceiver and registers the
 * listener, and only then does ReceiverTask start taking from the queue. MsgListenerImpl runs on
 * the caller's thread and only parses and enqueues. start and shutdown each act once, and a
 * shut-down receiver cannot be started again.
 */
package jp.co.velralio.dsdk.decolet.auth;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.system.DecoletManager;
import jp.co.velralio.dsdk.decolet.system.MsgListener;
import jp.co.velralio.dsdk.decolet.system.MsgReceiver;

class Receiver {

    private static final String TAG = "R";

    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000;

    /**
     * Unbounded, so add never fails for lack of room; tasks arriving before ReceiverTask runs wait
     * here.
     */
    private final BlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final MsgListener mListener = new MsgListenerImpl();

    private final ReceiveHandler handler;

    private Future<?> connectFuture;

    private Future<?> receiverFuture;

    private volatile boolean started = false;

    Receiver(ReceiveHandler handler) {
        this.handler = handler;
    }

    void start() {
        Debugger.log(TAG, "start called.", 2);
        // do/while(false) serves as a block that break can leave early.
        do {
            if (executor.isShutdown()) {
                Debugger.log(TAG, "already shutdowned.", 4);
                break;
            }

            // A second start is ignored.
            if (started) {
                Debugger.log(TAG, "start yet.", 4);
                break;
            }

            started = true;
            connectFuture = executor.submit(new ConnectTask());
            // Queued behind ConnectTask on the single thread, so no task is handled until the
            // listener is registered.
            receiverFuture = executor.submit(new ReceiverTask());
        } while (false);
    }

    void shutdown() {
        Debugger.log(TAG, "shutdown called.", 2);
        do {
            if (executor.isShutdown()) {
                Debugger.log(TAG, "already shutdowned.", 4);
                break;
            }

            // Shutdown before start does nothing, leaving the executor open.
            if (!started) {
                Debugger.log(TAG, "start yet.", 4);
                break;
            }

            MsgReceiver mReceiver = DecoletManager.getInstance().getMsgReceiver();
            if (mReceiver != null) {
                // Removed first so no new messages enter the queue during teardown.
                mReceiver.removeListener("auth");
            }

            if (receiverFuture != null) {
                // cancel(true) interrupts a blocked take or sleep, which ends that task's loop.
                receiverFuture.cancel(true);
            }

            if (connectFuture != null) {
                connectFuture.cancel(true);
            }

            executor.shutdown();
            try {
                // Waits at most 1000 ms; shutdown returns even if the worker is still busy.
                executor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Debugger.log(TAG, e.getMessage(), 4);
            }
        } while (false);
    }

    private class ReceiverTask implements Runnable {

        private final String TAG = "RT";

        @Override
        public void run() {
            while (!executor.isShutdown()) {
                Task task;
                try {
                    task = queue.take();
                } catch (InterruptedException e) {
                    // An interrupt ends the task; the while check alone would not wake a blocked
                    // take.
                    return;
                }

                if (task != null) {
                    Debugger.log(TAG, "took[id=" + task.getId() + "]", 0);
                    // Runs on the executor thread; an exception from the handler ends this loop.
                    handler.onReceive(task);
                }
            }
        }
    }

    private class ConnectTask implements Runnable {

        private final String TAG = "CT";

        @Override
        public void run() {
            while (!executor.isShutdown()) {
                MsgReceiver msgReceiver =
                        DecoletManager.getInstance().getMsgReceiver();

                if (msgReceiver != null) {
                    // Registered once, then the task ends so ReceiverTask can run.
                    msgReceiver.addListener("auth", mListener);
                    Debugger.log(TAG, "added.", 0);
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                Debugger.log(TAG, "retry.", 3);
            }
        }
    }

    private class MsgListenerImpl implements MsgListener {

        private final String TAG = "MLI";

        @Override
        public void receive(String msg) {
            Debugger.log(TAG, "received[" + msg + "]", 0);
            // Parsing happens on the thread that delivers the message; only the queue crosses to
            // the worker.
            Task task = TaskCommand.getTask(msg);
            queue.add(task);
            Debugger.log(TAG, "added[id=" + task.getId() + "]", 3);
        }
    }

    interface ReceiveHandler {
        void onReceive(Task task);
    }
}
