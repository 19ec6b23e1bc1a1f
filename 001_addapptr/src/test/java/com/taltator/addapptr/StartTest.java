/*
 * Covers SDK start-up: rules from the rules server, from the cache when the server is gone, from
 * the configured initial rules before the server answers, and the report for a bundle id the
 * server does not know. The base class records each rules delivery as "rules:true" or
 * "rules:false". In these tests true marks the server's answer and false marks cached or initial
 * rules.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's start: init gets the rules, from the server, the cache or the initial rules. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestBase {

    @Test
    public void initObtainsRulesFromTheServer() {
        initAndWaitForRules(configuration());
        assertEquals("rules:true", events.get(0));
        assertTrue(AATKit.isInitialized());
        // The first request to the rules server carries the app's package name with "android." in
        // front as its bundle.
        assertEquals("android.com.taltator.addapptr", rulesServer.getRequests().get(0).get("bundle"));
    }

    @Test
    public void cachedRulesAreUsedWithoutTheServer() {
        AATKitConfiguration first = configuration();
        first.setShouldCacheRules(true);
        initAndWaitForRules(first);
        // Destroying the SDK, clearing events and stopping the server means the second init can
        // only be answered from the cache that the first init wrote.
        AATKit.destroy();
        events.clear();
        rulesServer.stop();

        AATKitConfiguration second = configuration();
        second.setShouldCacheRules(true);
        initAndWaitForRules(second);
        assertEquals("rules:false", events.get(0));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void initialRulesStandInUntilTheServerAnswers() {
        AATKitConfiguration configuration = configuration();
        // An initial rule set with an empty ads list is delivered first as "rules:false". The
        // server's rules then replace it as "rules:true", which is why the test waits for two
        // events.
        configuration.setInitialRules("{\"ads\": []}");
        AATKit.init(configuration);
        waitFor(() -> events.size() >= 2);
        assertEquals("rules:false", events.get(0));
        assertEquals("rules:true", events.get(1));
    }

    @Test
    public void unknownBundleIdIsReported() {
        AATKitConfiguration configuration = configuration();
        // The rules server does not know this bundle id, so init reports unknownBundle instead of
        // delivering rules.
        configuration.setAlternativeBundleId("com.example.unknown");
        AATKit.init(configuration);
        waitFor(() -> events.contains("unknownBundle"));
    }
}
