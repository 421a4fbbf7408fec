/*
 * Stand-in for the office machine's gateway daemon and its CATS web service, so the app can run on
 * this machine (see README). It is not the machine's software and answers nothing by itself.
 *
 *   java stubs/Gateway.java [cats-folder]      (run from the project folder)
 *
 * TCP 127.0.0.1:65000: takes the app's connection (a newer one replaces the older), prints every
 * line the app sends, and writes every line read from standard input to the app. When standard
 * input ends it closes the connection and exits.
 * HTTP 127.0.0.1:18305: GET <path> answers the bytes of the file cats-folder/<path> (by default
 * stubs/cats), or 404 when there is none.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Gateway {
    private static final int GATEWAY_PORT = 65000;
    private static final int CATS_PORT = 18305;

    private static volatile Socket app;

    public static void main(String[] args) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        Path cats = Paths.get(args.length > 0 ? args[0] : "stubs/cats").toAbsolutePath().normalize();

        HttpServer http = HttpServer.create(new InetSocketAddress(local, CATS_PORT), 0);
        http.createContext("/", exchange -> {
            Path file = cats.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(cats) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        http.start();

        ServerSocket server = new ServerSocket(GATEWAY_PORT, 50, local);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Socket older = app;
                    app = socket;
                    if (older != null) {
                        older.close();
                    }
                    System.err.println("# app connected");
                    Thread reader = new Thread(() -> print(socket));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        System.err.println("# gateway on 127.0.0.1:" + GATEWAY_PORT + ", CATS on 127.0.0.1:" + CATS_PORT);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            Socket socket = app;
            if (socket == null) {
                System.err.println("# no app connected, line dropped");
                continue;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                System.err.println("# send failed: " + e.getMessage());
            }
        }
        Socket socket = app;
        if (socket != null) {
            socket.close();
        }
        server.close();
        http.stop(0);
    }

    private static void print(Socket socket) {
        try {
            BufferedReader lines = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = lines.readLine()) != null) {
                System.out.println(line);
            }
        } catch (IOException e) {
            // the connection was replaced or closed
        }
        System.err.println("# app disconnected");
    }
}
