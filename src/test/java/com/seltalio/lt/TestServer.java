/*
 * Runs a small HTTP server on a free local port for the tests. Requests are answered from routes,
 * a map the tests edit at any time. Every request URI is recorded in requests for count(). url()
 * builds addresses with the port the server was given, and stop() frees it.
 */
package com.seltalio.lt;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server on 127.0.0.1 that answers each path (with its query, by prefix) with the given text. */
final class TestServer {
    /**
     * Concurrent, because tests change routes while the server thread reads them.
     */
    final Map<String, String> routes = new ConcurrentHashMap<>();
    /**
     * Full request URIs with their queries, in arrival order.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    TestServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body = null;
            String best = "";
            // The longest matching prefix wins, so "/epg?id=CCTV1" gets the "/epg" reply; a longer
            // route such as "/epg?id" would take it instead.
            for (Map.Entry<String, String> route : routes.entrySet()) {
                if (uri.startsWith(route.getKey()) && route.getKey().length() > best.length()) {
                    best = route.getKey();
                    body = route.getValue();
                }
            }
            // A path with no route gets a 404 with an empty body.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent as length -1, which means no body; a 404 and an empty route
            // reply both end here.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** How many requests asked exactly this path (with its query). */
    long count(String path) {
        // Exact match only, so a longer query or other extra text is not counted.
        return requests.stream().filter(path::equals).count();
    }

    void stop() {
        server.stop(0);
    }
}
