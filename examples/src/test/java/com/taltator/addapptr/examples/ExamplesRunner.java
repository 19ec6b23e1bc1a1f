/*
 * Starts the local RulesServer with its shipped rules and passes its URL in the aatkit.rulesUrl
 * system property. It then builds ExampleAppActivity and pumps the main looper until the
 * activity's static finished flag is set or 20 seconds pass. runUntil is shared with the other
 * runners.
 */
package com.taltator.addapptr.examples;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.addapptr.stubs.RulesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs the examples under Robolectric, against the stand-in rules server, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplesRunner {

    /**
     * Polls done and, between polls, runs the main looper's pending tasks, so callbacks posted to
     * the main thread are delivered on this test thread. The 10 ms sleep gives background threads
     * time to progress. At the deadline it returns quietly, so the caller must assert its own
     * flag.
     */
    static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void exampleApp() throws Exception {
        RulesServer rulesServer = RulesServer.withShippedRules();
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        System.out.println("== Example app (rules from the stand-in server at " + rulesServer.getUrl() + ")");
        try {
            // setup() takes the activity through create, start and resume, which starts the
            // example app.
            Robolectric.buildActivity(ExampleAppActivity.class).setup();
            runUntil(() -> ExampleAppActivity.finished);
        } finally {
            rulesServer.stop();
        }
        // runUntil does not fail on timeout, so this assert is what fails a run that never
        // finished; it comes after the finally, so the server is already stopped.
        assertTrue(ExampleAppActivity.finished);
    }
}
