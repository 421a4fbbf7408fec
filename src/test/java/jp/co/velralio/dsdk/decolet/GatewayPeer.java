package jp.co.velralio.dsdk.decolet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The gateway's side of the app's socket, for tests: one per JVM, listening on 127.0.0.1 at the
 * app's port and never closing, because the app does not reconnect a socket whose peer closed.
 * A newer connection (after the app shuts its link down and starts it again) replaces the older.
 */
public final class GatewayPeer {
    private static final long TIMEOUT_MS = 10000;
    private static GatewayPeer instance;

    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private final AtomicInteger connections = new AtomicInteger();
    private volatile OutputStream out;

    public static synchronized GatewayPeer get() throws IOException {
        if (instance == null) {
            instance = new GatewayPeer();
        }
        return instance;
    }

    private GatewayPeer() throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 65000));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    out = socket.getOutputStream();
                    connections.incrementAndGet();
                    Thread reader = new Thread(() -> read(socket));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (received) {
                    received.add(new JSONObject(line));
                    received.notifyAll();
                }
            }
        } catch (Exception e) {
            // the app closed this connection
        }
    }

    /** Number of connections the app has made so far. */
    public int connections() {
        return connections.get();
    }

    /** Drops every line received so far. */
    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /** Writes one line to the app on the newest connection, waiting for one to exist. */
    public void send(String module, String msg) throws Exception {
        Host.waitFor(() -> out != null);
        byte[] line = ("{\"module\":\"" + module + "\",\"msg\":" + msg + "}\n").getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            out.write(line);
            out.flush();
        }
    }

    /**
     * Takes the first received msg of the module whose text contains every part, waiting for it;
     * the main looper keeps running meanwhile.
     */
    public JSONObject await(String module, String... parts) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            JSONObject found = take(module, parts);
            if (found != null) {
                return found;
            }
            Host.idleMain();
            synchronized (received) {
                received.wait(20);
            }
        }
        throw new AssertionError("gateway did not receive " + module + " " + String.join(",", parts)
                + " in " + received);
    }

    /** The msg of the module containing every part if it has arrived, else null; nothing waits. */
    public JSONObject take(String module, String... parts) {
        synchronized (received) {
            for (JSONObject line : received) {
                String msg = line.opt("msg") + "";
                boolean match = module.equals(line.optString("module"));
                for (String part : parts) {
                    match &= msg.contains(part);
                }
                if (match) {
                    received.remove(line);
                    return line.optJSONObject("msg");
                }
            }
        }
        return null;
    }
}
