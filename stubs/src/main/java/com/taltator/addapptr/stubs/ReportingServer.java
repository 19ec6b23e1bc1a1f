// Stand-in for the SDK's reporting endpoint: a plain HTTP server on 127.0.0.1 that records each GET /report it answers.
package com.taltator.addapptr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Answers 200 to a report that carries a query and 400 to one that carries none. */
public final class ReportingServer {
    private final HttpServer server;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public ReportingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report", this::handle);
        server.start();
    }

    /** The URL the SDK reports to (system property aatkit.reportingUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /** The query of every report received, oldest first. */
    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) reports.add(query);
        exchange.sendResponseHeaders(query == null ? 400 : 200, -1);
        exchange.close();
    }
}
