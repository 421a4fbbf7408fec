/*
 * Serializes decoded messages for one product. putEvent appends to an unbounded queue from any
 * thread. After start, a single worker thread takes the messages in arrival order and turns each
 * into at most one InvokeHandler call, chosen by its additional data type. Messages put before
 * start wait in the queue until the worker runs. Once a started Dispatcher is shut down, it cannot
 * be started again.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonDecoder;

/**
 * Hands one product's incoming messages, in order, to its InvokeHandler on one worker thread.
 */
class Dispatcher {

    private static final String TAG = "CSPF_PFS";
    private static final String MSG_HEAD = "[" + Dispatcher.class.getSimpleName() + "]";

    private static final long SHUTDOWN_AWAIT_TIME_MS = 1000l;

    interface InvokeHandler {
        void doConnectEvent();

        void doDisconnectEvent();

        void doComponentEvent(String componentId, String attribute, String action,
                Map<String, String> additional);

        void doOptionalMessageEvent(String messageId, String optionalmessage);
    }

    private final BlockingQueue<JsonDecoder.Message> mQueue = new LinkedBlockingQueue<JsonDecoder.Message>();
    /**
     * A single thread means handler calls never overlap and keep the queue's order; the thread is
     * only created when start submits the task.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Future<?> mDispatchFuture;
    private final String mProductId;
    private final InvokeHandler mHandler;
    private final JsonDecoder mDecoder;
    private volatile boolean started = false;

    Dispatcher(String productId, InvokeHandler handler, JsonDecoder decoder) {
        mProductId = productId;
        mHandler = handler;
        mDecoder = decoder;
    }

    /**
     * A second start throws "already started". After a started Dispatcher was shut down, start
     * throws "already shutdown" instead, because that check comes first.
     */
    void start() {
        if (mExecutor.isShutdown()) {
            throw new IllegalStateException("Dispatcher was already shutdown.");
        } else if (started) {
            throw new IllegalStateException("Dispatcher has already started.");
        } else {
            started = true;
        }
        mDispatchFuture = mExecutor.submit(new DispatchTask());
    }

    /**
     * Before start this returns without shutting the executor down, so start still works later.
     * cancel(true) interrupts the worker, which ends a blocked take. mExecutor.shutdown makes the
     * loop condition false. The wait of up to SHUTDOWN_AWAIT_TIME_MS gives a running handler call
     * time to return.
     */
    void shutdown() {
        if (mExecutor.isShutdown() || !started) {
            return;
        }
        mDispatchFuture.cancel(true);
        mExecutor.shutdown();
        try {
            mExecutor.awaitTermination(SHUTDOWN_AWAIT_TIME_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
    }

    void putEvent(JsonDecoder.Message message) {
        mQueue.add(message);
    }

    private class DispatchTask implements Runnable {

        public void run() {
            try {
                doTask();
            } catch (RuntimeException e) {
                Log.w(TAG, MSG_HEAD + "dispatch aborted (" + mProductId + ")", e);
                // Rethrowing after the log ends this task, so dispatching stops; the exception is
                // then held by mDispatchFuture.
                throw e;
            }
        }

        private void doTask() {
            while (!mExecutor.isShutdown()) {
                JsonDecoder.Message message;
                try {
                    message = mQueue.take();
                } catch (InterruptedException e) {
                    // The interrupt comes from shutdown's cancel(true), and breaking here ends the
                    // worker loop.
                    break;
                }
                dispatch(message);
            }
        }

        private void dispatch(JsonDecoder.Message message) {
            String type = message.getAdditionalDataType();
            if (JsonDecoder.Message.DATA_TYPE_CONNECT.equals(type)) {
                // Only an ANSWER_OK connect answer reaches the handler; any other answer is logged
                // at info level and dropped.
                if (JsonDecoder.Message.ANSWER_OK.equals(message.getAdditionalData())) {
                    mHandler.doConnectEvent();
                } else {
                    Log.i(TAG, MSG_HEAD + "connect refused (" + mProductId + "): "
                            + message.getAdditionalData());
                }
            } else if (JsonDecoder.Message.DATA_TYPE_DISCONNECT.equals(type)) {
                mHandler.doDisconnectEvent();
            } else if (JsonDecoder.Message.DATA_TYPE_COMPONENT.equals(type)) {
                // The additional data is itself decoded into a Component, whose component type and
                // event type become the attribute and action arguments.
                JsonDecoder.Component component = mDecoder.decodeComponent(message.getAdditionalData());
                mHandler.doComponentEvent(component.getComponentId(), component.getComponentType(),
                        component.getEventType(), component.getInfo());
            } else if (JsonDecoder.Message.DATA_TYPE_OPTIONAL_MESSAGE.equals(type)) {
                JsonDecoder.OptionalMessage optional = mDecoder.decodeOptionalMessage(message.getAdditionalData());
                mHandler.doOptionalMessageEvent(optional.getRequestId(), optional.getOptionalInformation());
            } else {
                // Any other type, including null, is logged and skipped, and the loop goes on with
                // the next message.
                Log.i(TAG, MSG_HEAD + "unknown data type skipped (" + mProductId + "): " + type);
            }
        }
    }
}
