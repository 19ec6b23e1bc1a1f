package com.taltator.addapptr.examples;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltator.addapptr.stubs.RulesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs NetworksDemo under Robolectric against the stand-in rules server serving network-rules.json:
 * every (network, format) pair loads and shows through its placement, one printed line each.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworksExampleRunner {

    @Test
    public void everyNetworkFormat() throws Exception {
        RulesServer rulesServer = new RulesServer(NetworksDemo.rules());
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        System.out.println("== Networks example (rules from the stand-in server at " + rulesServer.getUrl() + ")");
        boolean[] finished = {false};
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            NetworksDemo.start(activity, () -> finished[0] = true);
            long deadline = System.currentTimeMillis() + 600_000;
            while (!finished[0] && System.currentTimeMillis() < deadline) {
                // The clock moves as real time does, so the demo's per-placement time limit can run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } finally {
            rulesServer.stop();
        }
        assertTrue(finished[0]);
    }
}
