/*
 * Drives the bridge as the game's C# side would. It builds UnityGameActivity, calls
 * AATKitActivity's aatkit* commands in order, and after each step that answers asynchronously
 * waits in awaitEvent for the matching UnitySendMessage event recorded in
 * UnityPlayer.sentMessages. The printed index is shared across all awaitEvent calls, so each
 * message is printed once. An event is matched only by the awaitEvent call that drains it. The
 * SDK's static state and the rules URL are reset before and after the run.
 */
package com.taltator.addapptr.examples;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitActivity;
import com.taltator.addapptr.stubs.RulesServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;

/**
 * Unity's side of the bridge under Robolectric: a game activity hosts AATKitActivity, the C# side
 * sends its aatkit* commands, and every UnitySendMessage event is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRunner {
    /**
     * Index of the first message in UnityPlayer.sentMessages not yet printed; it only grows within
     * a run.
     */
    private int printed;

    private void print(String line) {
        System.out.println("[unity] " + line);
    }

    /** Runs the main looper, printing the events sent to the game, until the event has arrived. */
    private void awaitEvent(String event) {
        long deadline = System.currentTimeMillis() + 20_000;
        boolean seen = false;
        while (!seen && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every new message, even after the awaited one is seen, so none is left
            // unprinted. A message drained here is checked only against this call's event, so a
            // later awaitEvent cannot match it.
            while (printed < UnityPlayer.sentMessages.size()) {
                UnityPlayer.Message message = UnityPlayer.sentMessages.get(printed++);
                print("  event " + message);
                // A message with methodName "OnHaveAd" and message "Sticky" matches the event
                // "OnHaveAd(Sticky)".
                seen |= event.equals(message.methodName + "(" + message.message + ")");
            }
            // Parks about 10 ms between looper runs, so background work can post its events.
            LockSupport.parkNanos(10_000_000);
        }
        // After 20 seconds without the event this fails with, e.g., "no OnHaveAd(Sticky)".
        assertTrue("no " + event, seen);
    }

    @Test
    public void unityGame() throws Exception {
        RulesServer rulesServer = RulesServer.withShippedRules();
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        System.out.println("== Unity game (rules from the stand-in server at " + rulesServer.getUrl() + ")");
        AATKit.destroy(); // Robolectric keeps the SDK's static state between the runners of one JVM.
        // Clearing the list makes printed, which starts at 0, line up with this run's messages
        // only.
        UnityPlayer.sentMessages.clear();
        try {
            Robolectric.buildActivity(UnityGameActivity.class).setup();
            AATKitActivity aatkit = AATKitActivity.instance();
            String configuration = "{\"ShouldCacheRules\":false,\"UseDebugShake\":false,"
                    + "\"Consent\":{\"Type\":3,\"NonIABConsent\":0}}";
            print("aatkitInit(AATKitBridge, " + configuration + ")");
            aatkit.aatkitInit("AATKitBridge", configuration);
            // Placements are created only after ObtainedAdRules(true) has arrived.
            awaitEvent("ObtainedAdRules(true)");
            // The int arguments are passed exactly as the C# side sends them; the printed labels
            // come from this test.
            print("aatkitCreatePlacement(Sticky, Banner320x53) -> " + aatkit.aatkitCreatePlacement("Sticky", 0));
            print("aatkitCreatePlacement(Interstitial, Fullscreen) -> " + aatkit.aatkitCreatePlacement("Interstitial", 3));
            print("aatkitSetPlacementAlignment(Sticky, BottomCenter)");
            aatkit.aatkitSetPlacementAlignment("Sticky", 4);
            print("aatkitReloadPlacement(Sticky) -> " + aatkit.aatkitReloadPlacement("Sticky"));
            awaitEvent("OnHaveAd(Sticky)");
            print("aatkitReloadPlacement(Interstitial) -> " + aatkit.aatkitReloadPlacement("Interstitial"));
            awaitEvent("OnHaveAd(Interstitial)");
            print("aatkitShowPlacement(Interstitial) -> " + aatkit.aatkitShowPlacement("Interstitial"));
            // The run ends once the interstitial has been shown and the game has been told to
            // resume.
            awaitEvent("OnResumeAfterAd(Interstitial)");
        } finally {
            // Destroying the SDK and clearing the property again keeps this run's state and URL
            // from reaching later runners in the same JVM.
            AATKit.destroy();
            rulesServer.stop();
            System.clearProperty("aatkit.rulesUrl");
        }
    }
}
