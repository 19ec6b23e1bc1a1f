/*
 * Starts the RulesServer and a loopback HTTP server that answers every path with the same small
 * PNG, and publishes both URLs in system properties. It then runs GoogleMediationDemo in a bare
 * Robolectric activity. ExamplesRunner.runUntil pumps the main looper until the demo's done
 * callback sets finished. Both servers are stopped in the finally block whether or not the demo
 * finished in time.
 */
package com.taltator.addapptr.examples;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.stubs.RulesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Runs Google's side of the mediation adapter under Robolectric, against the stand-in rules server
 * and a stand-in server for the native ads' images on 127.0.0.1, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleExampleRunner {
    /**
     * volatile, so a write from whichever thread runs the done callback is seen by the polling
     * loop.
     */
    private static volatile boolean finished;

    @Test
    public void googleMediation() throws Exception {
        RulesServer rulesServer = RulesServer.withShippedRules();
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is encoded once, an 8 by 8 RGB image whose pixels are never set, and the same
        // bytes are served for every request.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system default; the
        // real port is read back below.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // The declared length is the exact byte count of the PNG, so the body is sent with a
            // fixed length rather than chunked.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        System.setProperty("gms.nativeAssetsUrl", "http://127.0.0.1:" + images.getAddress().getPort() + "/");
        System.out.println("== Google mediation through the adapter (rules from " + rulesServer.getUrl() + ")");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GoogleMediationDemo.start(activity, () -> finished = true);
            ExamplesRunner.runUntil(() -> finished);
        } finally {
            // stop(0) closes the image server at once, without waiting for exchanges still open.
            images.stop(0);
            rulesServer.stop();
        }
        assertTrue(finished);
    }
}
