// Stand-in for the SDK's rules server: a plain HTTP server on 127.0.0.1 that answers
// GET /rules?bundle=<bundle id> with that bundle's rules from rules.json beside this class, or 404
// for a bundle it does not know.
package com.taltator.addapptr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RulesServer {
    private final HttpServer server;
    private final JSONObject bundles;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Serves the bundles of the given rules document ({"bundles": {"<bundle>": rules}}).
     */
    public RulesServer(String rulesJson) throws IOException {
        try {
            bundles = new JSONObject(rulesJson).getJSONObject("bundles");
        } catch (JSONException e) {
            throw new IOException("Rules are not a JSON object with \"bundles\"", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rules", this::handle);
        server.start();
    }

    /**
     * Serves the rules.json that ships beside this class.
     */
    public static RulesServer withShippedRules() throws IOException {
        try (InputStream in = RulesServer.class.getResourceAsStream("rules.json")) {
            return new RulesServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rules";
    }

    /** The query parameters of every request received, oldest first. */
    public List<Map<String, String>> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        String bundle = query.get("bundle");
        JSONObject rules = bundle == null ? null : bundles.optJSONObject(bundle);
        byte[] body = (rules == null ? "{\"error\":\"unknown bundle\"}" : rules.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(rules == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
