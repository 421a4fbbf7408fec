/*
 * Queues outgoing Messages and sends them in order on one background thread through the system
 * MsgSender on the "auth" channel. putTask builds a Message from a MessageCommand, records any
 * SendingProcessor under the message id, and enqueues it. SenderTask sends each message; a failed
 * retryable one goes back to the head and waits 300 ms, so every later message waits behind it.
 * When a message is finished its processor, if any, is removed and told the result. Ids come from
 * a static counter shared by all Sender instances.
 */
package jp.co.velralio.dsdk.decolet.auth;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.system.DecoletManager;
import jp.co.velralio.dsdk.decolet.system.MsgSender;

class Sender {

    private static final String TAG = "S";

    /**
     * Pause before a failed retryable message is tried again.
     */
    private static final long RETRY_TIME_MS = 300;

    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final BlockingDeque<Message> queue = new LinkedBlockingDeque<Message>();

    private Future<?> future;

    private volatile boolean started = false;

    private static volatile long ID = 1;

    /**
     * Returns the counter and then advances it, so the first three calls give 1, 2 and 3.
     */
    private static synchronized long getId() {
        long id = 1;
        if (ID <= 0) {
            ID = 1;
        } else {
            id = ID++;
        }
        return id;
    }

    /**
     * Keyed by message id; each entry is removed when its message finishes.
     */
    private Map<Long, SendingProcessor> processors = new ConcurrentHashMap<Long, SendingProcessor>();

    void start() {
        Debugger.log(TAG, "start called.", 2);
        do {
            if (started) {
                Debugger.log(TAG, "already started.", 4);
                break;
            }

            if (executor.isShutdown()) {
                Debugger.log(TAG, "already shutdowned.", 4);
                break;
            }

            started = true;
            future = executor.submit(new SenderTask());
        } while (false);
    }

    void shutdown() {
        Debugger.log(TAG, "shutdown called.", 2);
        do {
            if (!started) {
                Debugger.log(TAG, "start yet.", 4);
                break;
            }

            if (executor.isShutdown()) {
                Debugger.log(TAG, "already shutdowned.", 4);
                break;
            }

            // Interrupts a blocked take or retry sleep so SenderTask returns.
            future.cancel(true);

            executor.shutdown();
            try {
                executor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Debugger.log(TAG, e.getMessage(), 4);
            }
        } while (false);
    }

    long putTask(MessageCommand command, String productId, SendingProcessor processor) {
        return putTask(command, productId, getId(), processor);
    }

    long putTask(MessageCommand command, String productId) {
        return putTask(command, productId, getId(), null);
    }

    /**
     * Reuses the incoming task's id and product id so the answer matches the request.
     */
    long putTask(MessageCommand command, Task task) {
        return putTask(command, task.getProductId(), task.getId(), null);
    }

    long putTask(MessageCommand command) {
        // Commands without a product get the placeholder "0".
        return putTask(command, "0", getId(), null);
    }

    private long putTask(MessageCommand command, String productId, long id, SendingProcessor processor) {
        Debugger.log(TAG, "sending[command=" + command.getName() + ",pid=" + productId + "]",
                2);

        final Message message = command.getMessage(id, productId);

        try {
            if (processor != null) {
                // Registered before the message is queued, so SenderTask cannot finish the message
                // before its processor exists.
                processors.put(id, processor);
                Debugger.log(TAG,
                        "put processor[key=" + id + "]", 3);
            }

            queue.put(message);
            Debugger.log(TAG, "put[id=" + message.getId() + "]", 3);
        } catch (InterruptedException e) {
            Debugger.log(TAG, e.getMessage(), 4);
        }
        // The caller gets the id to match a later processor result.
        return id;
    }

    private class SenderTask implements Runnable {

        private final String TAG = "ST";

        @Override
        public void run() {
            while (!executor.isShutdown()) {
                Message message = null;
                try {
                    message = queue.take();
                } catch (InterruptedException e) {
                    Debugger.log(TAG, e.getMessage(), 4);
                    return;
                }

                if (message != null) {
                    Debugger.log(TAG, "send[" + message.getMessage() + "]", 0);

                    boolean result = false;
                    // No MsgSender yet counts as a failed send, so retryable messages wait for it.
                    MsgSender mSender = DecoletManager.getInstance().getMsgSender();

                    if (mSender != null) {
                        result = mSender.send("auth", message.getMessage());
                    }
                    Debugger.log(TAG, "result[" + result + "]", 0);

                    // Example: LOGIN fails, goes back to the head, the thread sleeps 300 ms, and
                    // the next take returns LOGIN again before anything queued after it.
                    if (message.retry() && !result) {
                        Debugger.log(TAG, "retry[" + message.getId() + "]",
                                3);
                        queue.addFirst(message);
                        try {
                            Thread.sleep(RETRY_TIME_MS);
                        } catch (InterruptedException e) {
                            Debugger.log(TAG, e.getMessage(), 4);
                            return;
                        }
                    }

                    // A failed retryable message skips notification; a failed non-retryable one
                    // falls through and reports false.
                    if (message.retry() && !result) {
                        continue;
                    }

                    // notify
                    final SendingProcessor processor = processors.remove(message.getId());
                    if (processor != null) {
                        Debugger.log(TAG, "notifyResult.", 3);
                        processor.notifyResult(result);
                    }
                }
            }
        }
    }

    /**
     * Called on the sender thread once per registered message.
     */
    interface SendingProcessor {
        void notifyResult(boolean result);
    }
}
