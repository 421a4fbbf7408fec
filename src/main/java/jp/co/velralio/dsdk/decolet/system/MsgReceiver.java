/*
 * Reads newline-delimited JSON lines from the SocketClient's socket and routes each to the
 * listener registered for its module. ReceiverThread polls the socket and puts each line into a
 * queue. DispatchThread takes lines from that queue, parses them, and passes the "msg" object as
 * text to the module's listener. start launches both threads once; shutdown interrupts them and
 * drops queued lines, while listeners stay registered across restarts.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver {
    /**
     * Hands lines from the reader thread to the dispatcher; created without a capacity, so put
     * does not wait for room.
     */
    private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    /**
     * Concurrent map, since listeners change from other threads while DispatchThread reads it.
     */
    private ConcurrentHashMap<String, MsgListener> listeners = new ConcurrentHashMap<String, MsgListener>();

    private ReceiverThread rTh = null;
    private SocketClient sc = null;
    private DispatchThread dTh = null;
    /**
     * volatile so a start or shutdown on one thread is seen on another.
     */
    private volatile boolean started = false;

    private final static String CLASSNAME = "[" + MsgReceiver.class.getSimpleName() + "]";

    private static final String TAG = "CSPF_SWS";

    MsgReceiver(SocketClient sc) {
        this.sc = sc;
    }

    void start() {
        // A second start while running does nothing; after shutdown new Thread objects are made,
        // as a Thread cannot be started twice.
        if (!started) {
            rTh = new ReceiverThread();
            rTh.start();
            dTh = new DispatchThread();
            dTh.start();
            started = true;
        }
    }

    void shutdown() {
        // Queued lines are dropped so a later start does not dispatch them.
        queue.clear();
        if (started) {
            if (rTh != null) {
                rTh.interrupt();
            }
            if (dTh != null) {
                dTh.interrupt();
            }
            started = false;
        }
        Log.d(TAG, CLASSNAME + "shutdowned");
    }

    public void addListener(String moduleName, MsgListener listener) {
        if (moduleName != null && listener != null) {
            // putIfAbsent keeps the first listener for a name; another under the same name is
            // ignored until removeListener.
            listeners.putIfAbsent(moduleName, listener);
        }
    }

    public void removeListener(String moduleName) {
        if (moduleName != null) {
            // Removing an unknown name does nothing.
            if (listeners.containsKey(moduleName)) {
                listeners.remove(moduleName);
            }
        }
    }

    class ReceiverThread extends Thread {
        private Socket sock = null;
        private InputStream is = null;
        private BufferedReader br = null;

        public ReceiverThread() {
        }

        @Override
        public void run() {
            receiveData();
        }

        /**
         * true when a reader exists on a non-null socket; false when there is no socket or its
         * stream cannot be opened, after which receiveData sleeps 500 ms and retries.
         */
        private boolean canReceive() {
            boolean res = false;
            // The socket is asked for on every pass; when it is null, closed or another than the
            // reader's, the stream is cleared so a reader is built on the new socket.
            Socket readerSock = sock;
            sock = sc.getSocket();
            if (sock != null) {
                if (sock.isClosed() || sock != readerSock) {
                    sock = sc.getSocket(); // #reopen
                    is = null;
                }
            } else {
                sock = sc.getSocket(); // # reopen
                is = null;
            }
            if (sock != null) {
                if (is == null) {
                    try {
                        is = sock.getInputStream();
                        // Built only when is was cleared, so one BufferedReader lasts as long as
                        // its socket and bytes it buffered are not lost between reads.
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    } catch (IOException e) {
                        Log.d(TAG, CLASSNAME, e);
                        return res;
                    }
                }
                res = true;
            }
            return res;
        }

        private void receiveData() {
            // Each pass: ensure a reader, read one line, queue it and loop at once; on end of
            // stream, no socket or a read error, wait 500 ms before the next try.
            while (!isInterrupted()) {
                try {
                    if (canReceive()) {
                        String result = br.readLine();
                        // null means end of stream; the thread then waits and retries, and
                        // canReceive builds a new reader only once the client's socket is closed
                        // or replaced.
                        if (result != null) {
                            try {
                                // With no capacity limit, put waits only if interrupted, which
                                // ends the thread.
                                queue.put(result);
                                continue;
                            } catch (InterruptedException e) {
                                Log.d(TAG, CLASSNAME + "ReceiverThread interrupted");
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, CLASSNAME + "ReceiverThread read failed. " + e.getMessage());
                }

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Log.d(TAG, CLASSNAME + "ReceiverThread interrupted");
                    return;
                }
            }
        }
    };

    class DispatchThread extends Thread {
        public DispatchThread() {
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                String data;
                try {
                    // Blocks until a line arrives; shutdown's interrupt ends the thread here.
                    data = queue.take();
                } catch (InterruptedException e) {
                    Log.d(TAG, CLASSNAME + "DispatchThread interrupted");
                    return;
                }
                if (data != null) {
                    String moduleName = null;
                    String message = null;
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Delivery needs a "module" value and a "msg" object, e.g.
                        // {"module":"m","msg":{"k":1}} gives listener "m" the text {"k":1}; a
                        // "msg" that is a string or number is skipped.
                        if (jsonObj.has("module")) {
                            moduleName = jsonObj.getString("module");
                        }
                        if (jsonObj.has("msg")) {
                            JSONObject jobj = jsonObj.optJSONObject("msg");
                            if (jobj != null) {
                                // The object is re-serialised, so spacing may differ from the
                                // received line.
                                message = jobj.toString();
                            }
                        }
                    } catch (JSONException e) {
                        // 不正なJSONは読み捨てる
                        continue;
                    }
                    if (moduleName != null && message != null) {
                        // One lookup, so a listener removed meanwhile reads as absent.
                        MsgListener l = listeners.get(moduleName);
                        if (l != null) {
                            // receive runs on DispatchThread, so a slow listener delays every
                            // later message.
                            l.receive(message);
                        }
                    }
                }
            }
        }
    };
}
