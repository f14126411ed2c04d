// Stand-in of the app's backend (the real backend can't be had here), used by the tests and by the
// start command. This file: the HTTP server (JDK HttpServer), the public API the tests and the
// launcher call, and main().
package backendstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API under {@code /api-2b/v1.0/} and uploaded or seeded files under
 * {@code /files/}, on localhost.
 */
public final class BackendServer {

    private static final String API_PREFIX = "/api-2b/v1.0/";
    private static final String FILES_PREFIX = "/files/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendState state;
    private final int port;

    private BackendServer(HttpServer http, ExecutorService executor, BackendState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.port = http.getAddress().getPort();
    }

    /** Starts a server seeded from dataJson; port 0 picks a free port. Binds the loopback address. */
    public static BackendServer start(int port, String dataJson) throws IOException {
        BackendState state = new BackendState(dataJson);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        BackendServer server = new BackendServer(http, executor, state);
        state.setFilesBaseUrl("http://localhost:" + server.port + FILES_PREFIX);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://localhost:" + port + API_PREFIX;
    }

    /** Reseeds all state (accounts, tokens, codes, orders, applications, files) from the JSON text. */
    public void reset(String dataJson) {
        state.load(dataJson);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to that phone (register, forget-password or receipt code), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** A copy of the stored order as the app sees it (pictures as URLs), or null. */
    public JsonObject order(String orderId) {
        return state.order(orderId);
    }

    /** A copy of the stored account, or null. */
    public JsonObject account(String phone) {
        return state.account(phone);
    }

    /** A copy of that account's stored store-entry application, or null. */
    public JsonObject application(String phone) {
        return state.application(phone);
    }

    public boolean onSale(String storeId) {
        return state.onSale(storeId);
    }

    /** Args: data file, then optionally the port (default 8180). Runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <data.json> [port]");
            System.exit(2);
        }
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
        BackendServer server = start(port, data);
        System.out.println(server.baseUrl());
        // The HttpServer dispatcher thread is not a daemon, so the process keeps serving.
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            BackendState.Reply reply;
            if (rawPath.startsWith(FILES_PREFIX)) {
                reply = state.file(method, decodePath(rawPath.substring(FILES_PREFIX.length())));
            } else if (rawPath.startsWith(API_PREFIX)) {
                reply = state.handle(toRequest(exchange, method, rawPath, body));
            } else {
                reply = new BackendState.Reply(404, "text/plain;charset=utf-8",
                        "not found".getBytes(StandardCharsets.UTF_8), -1);
            }
            System.out.println("[HTTP] " + method + " " + rawPath + " -> " + reply.status
                    + (reply.code >= 0 ? " code " + reply.code : ""));
            send(exchange, reply);
        } catch (RuntimeException e) {
            System.out.println("[HTTP] " + method + " " + rawPath + " -> 500 " + e);
            e.printStackTrace();
            send(exchange, new BackendState.Reply(500, "text/plain;charset=utf-8",
                    "internal error".getBytes(StandardCharsets.UTF_8), -1));
        } finally {
            exchange.close();
        }
    }

    private static BackendState.Request toRequest(HttpExchange exchange, String method, String rawPath, byte[] body) {
        BackendState.Request req = new BackendState.Request();
        req.method = method;
        req.endpoint = decodePath(rawPath.substring(API_PREFIX.length()));
        req.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        req.body = body;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), req.params);
        return req;
    }

    /** Adds the pairs of a query string to params; the first value of a name wins. */
    private static void parseUrlEncoded(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
    }

    /** Percent-decodes a path; unlike a query, '+' stays '+'. */
    private static String decodePath(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, BackendState.Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }
}
