/*
 * Base class for SDK tests. Before each test it starts a RulesServer with the shipped rules, sets
 * the SDK's rules URL to it and builds a Robolectric activity. After each test it destroys the
 * SDK, stops the server and clears the URL. Subclasses initialise through configuration and
 * initAndWaitForRules, and listener callbacks are recorded as strings in the shared events list.
 * The same base supplies waitFor, which polls the main looper, and a helper that builds a minimal
 * TC string with a chosen last-updated time.
 */
package com.taltator.addapptr.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.stubs.RulesServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in rules server, lets a test initialise the SDK as an app does, and records
 * what the SDK's listeners receive.
 */
public abstract class SdkTestBase {
    /**
     * Replaced by NetworkTestBase.serve, which stops this one first.
     */
    protected RulesServer rulesServer;
    protected Activity activity;
    /**
     * Synchronized because listener callbacks add to the list while waitFor reads it.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startRulesServer() throws Exception {
        rulesServer = RulesServer.withShippedRules();
        // Set before any AATKit.init, which reads the rules URL from this property.
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroys the SDK first so that it stops using the server before the server is stopped.
        AATKit.destroy();
        rulesServer.stop();
        System.clearProperty("aatkit.rulesUrl");
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A configuration whose delegate records the rules events. */
    protected AATKitConfiguration configuration() {
        AATKitConfiguration configuration = new AATKitConfiguration(app());
        // Rules caching is off so that each test uses only its own server's rules, and the debug
        // shake is off.
        configuration.setShouldCacheRules(false);
        configuration.setUseDebugShake(false);
        configuration.setDelegate(new AATKit.Delegate() {
            // Records "rules:true" or "rules:false" with the delegate's flag. initAndWaitForRules
            // accepts either one.
            @Override public void aatkitObtainedAdRules(boolean fromTheServer) { events.add("rules:" + fromTheServer); }
            @Override public void aatkitUnknownBundleId() { events.add("unknownBundle"); }
        });
        return configuration;
    }

    /** Initialises the SDK, resumes the activity and waits for the rules. */
    protected void initAndWaitForRules(AATKitConfiguration configuration) {
        AATKit.init(configuration);
        // Resumes the activity right after init, as an app's lifecycle would.
        AATKit.onActivityResume(activity);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("rules:")));
    }

    /** A TC string whose core segment (version 2) says it was last updated at the given time. */
    public static String tcStringUpdatedAt(long deciseconds) {
        // Twelve bytes give 96 bits, enough for bits 0 to 77. Bytes start at zero, which writeBits
        // relies on because it only sets bits.
        byte[] core = new byte[12];
        // version 2 in the first 6 bits, LastUpdated as 36 bits from bit 42
        writeBits(core, 0, 6, 2);
        writeBits(core, 42, 36, deciseconds);
        // Twelve bytes encode to exactly 16 URL-safe Base64 characters, so there is never padding
        // to remove.
        return Base64.encodeToString(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Writes the lowest length bits of value, most significant first, starting at bit offset. Bit
     * 0 is the top bit of byte 0. For example, value 2 in 6 bits at offset 0 sets only i = 4, so
     * byte 0 gets 0x80 >> 4 = 0x08. Zero bits are skipped rather than cleared.
     */
    private static void writeBits(byte[] buffer, int offset, int length, long value) {
        for (int i = 0; i < length; i++) {
            if (((value >> (length - 1 - i)) & 1) == 1) {
                int bit = offset + i;
                buffer[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so the condition gets at least one poll
            // even if the first round is slow.
            if (System.currentTimeMillis() > deadline) fail("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // deadline fails the test.
                Thread.currentThread().interrupt();
            }
        }
    }
}
