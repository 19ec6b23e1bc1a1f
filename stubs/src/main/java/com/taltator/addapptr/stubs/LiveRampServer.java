// Stand-in for LiveRamp's identity API: a plain HTTP server on 127.0.0.1 answering GET /envelope and GET /envelope/refresh.
package com.taltator.addapptr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * /envelope?pid=..&it=..&iv=.. answers {"envelopes": [{"type": 19, ...}, {"type": 27, ...}]} made from the
 * placement id and the first identifier value; 400 for a placement id that is not a positive number or a
 * request without an identifier; 204 (the user opted out) when an identifier value is one the server was told
 * to refuse. /envelope/refresh?it=19&iv=<envelope> answers a new envelope of the same identifier.
 */
public final class LiveRampServer {
    private final HttpServer server;
    private final Set<String> refused = Collections.synchronizedSet(new HashSet<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public LiveRampServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/envelope", this::handle);
        server.start();
    }

    /** The base URL the SDK takes as its LiveRamp API (system property aatkit.liveRampUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Identifier values (hashes) this server answers with 204, as for an opted-out user. */
    public void refuse(String identifierValue) {
        refused.add(identifierValue.toLowerCase());
    }

    /** The path and query of every request answered, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String pid = null;
        List<String> values = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("pid")) pid = value;
            if (key.equals("iv")) values.add(value);
        }
        int status;
        String body = "";
        if (pid == null || !pid.matches("[1-9][0-9]*") || values.isEmpty()) {
            status = 400;
        } else if (values.stream().anyMatch(v -> refused.contains(v.toLowerCase()))) {
            status = 204;
        } else {
            String seed = path.endsWith("/refresh") ? values.get(0).replaceFirst("^Ae[^.]*\\.", "") : values.get(0);
            String envelope = "Ae" + Integer.toHexString((int) System.nanoTime()) + "." + seed;
            body = "{\"envelopes\": [{\"type\": 19, \"value\": \"" + envelope + "\"}, {\"type\": 27, \"value\": \"G" + envelope + "\"}]}";
            status = 200;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        requests.add(path + "?" + query);
    }
}
