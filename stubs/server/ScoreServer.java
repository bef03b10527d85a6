/*
 * Stand-in for the game's global score server, so that the global scorecard can be used and tested
 * on this machine; it is not the real server. It keeps the entries it is sent in memory, one a
 * line as name TAB country TAB score, and answers every request (a POST adds its body first) with
 * all of them, highest score first, in the same form.
 * Start: java stubs/server/ScoreServer.java [port]   (port 8765 by default, on localhost)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer {

    private final List<String[]> entries = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", scores::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        StringBuilder answer = new StringBuilder();
        synchronized (entries) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String[] entry = read(exchange.getRequestBody()).trim().split("\t");
                if (entry.length == 3 && entry[2].matches("\\d+")) {
                    int at = 0;
                    while (at < entries.size() && Integer.parseInt(entries.get(at)[2]) >= Integer.parseInt(entry[2])) {
                        at++;
                    }
                    entries.add(at, entry);
                }
            }
            for (String[] entry : entries) {
                answer.append(String.join("\t", entry)).append('\n');
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Score server stand-in on http://localhost:" + port + "/scores");
    }
}
