/*
 * Robolectric tests of LiveRamp envelope collection, the automatic publisher-provided id, and the
 * reports sent when the app pauses. Local stub servers receive the LiveRamp and report requests.
 * The SDK is pointed at them through system properties set before init and cleared after each
 * test. Listeners append to events, and the assertions read both events and the requests each
 * server recorded.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper;
import com.taltator.addapptr.internal.module.SharedPreferencesHelper;
import com.taltator.addapptr.stubs.LiveRampServer;
import com.taltator.addapptr.stubs.ReportingServer;
import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** LiveRamp envelopes, the automatic PPID and the reports, as an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class IdentityAndReportingTest extends SdkTestBase {
    private LiveRampServer liveRamp;

    private void initWithLiveRamp() throws Exception {
        liveRamp = new LiveRampServer();
        // Set before init so the SDK sends envelope requests to the local server.
        System.setProperty("aatkit.liveRampUrl", liveRamp.getUrl());
        AATKitConfiguration configuration = configuration();
        configuration.setConsentRequired(false);
        initAndWaitForRules(configuration);
        // A null envelope is recorded as envelope:null.
        AATKit.setLiveRampEnvelopeListener(envelope -> events.add("envelope:" + (envelope == null ? null : envelope.getEnvelope())));
    }

    @After
    public void stopServers() {
        System.clearProperty("aatkit.liveRampUrl");
        System.clearProperty("aatkit.reportingUrl");
        if (liveRamp != null) liveRamp.stop();
    }

    @Test
    public void fetchedEnvelopeIsStoredAndHandedToTheListener() throws Exception {
        initWithLiveRamp();
        // The email carries spaces and capitals; the test only checks that an envelope comes back
        // for it.
        AATKit.startLiveRampEnvelopeCollection(1234, LiveRampIdentifier.fromEmail(" User@Example.com "));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("envelope:Ae")));
        LiveRampEnvelope stored = AATKit.getLiveRampEnvelope();
        assertNotNull(stored);
        assertTrue(events.contains("envelope:" + stored.getEnvelope()));
        // The Google envelope is the plain envelope with G in front.
        assertEquals("G" + stored.getEnvelope(), stored.getGoogleEnvelope());
        // The partner id 1234 appears in the first request.
        assertTrue(liveRamp.getRequests().get(0).contains("pid=1234"));
    }

    @Test
    public void refusedIdentifierSuspendsCollection() throws Exception {
        initWithLiveRamp();
        String hash = "a".repeat(64);
        // The server refuses this 64-character hash, which is passed as the hashed email.
        liveRamp.refuse(hash);
        AATKit.startLiveRampEnvelopeCollection(1234, LiveRampIdentifier.fromHashedEmail(hash));
        waitFor(() -> liveRamp.getRequests().size() == 1);
        // An opted-out user is not asked for again: neither a retry nor a return to the app asks.
        for (int minute = 0; minute < 10; minute++) {
            // Ten simulated minutes pass, with short real sleeps so work on background threads can
            // run between them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(50);
        }
        AATKit.onActivityResume(activity);
        Thread.sleep(50);
        // Only the one refused request was made, and no envelope was stored.
        assertEquals(1, liveRamp.getRequests().size());
        assertNull(AATKit.getLiveRampEnvelope());
    }

    @Test
    public void ppidStaysWithinItsPeriodAndChangesAfterIt() {
        AATKitConfiguration configuration = configuration();
        configuration.setConsentRequired(false);
        configuration.setUseAutomaticPPID(true);
        initAndWaitForRules(configuration);
        // Two requests in a row carry the same generated id.
        String first = DFPHelper.INSTANCE.getAdRequest(null).getPublisherProvidedId();
        assertNotNull(first);
        assertEquals(first, DFPHelper.INSTANCE.getAdRequest(null).getPublisherProvidedId());
        // The stored timestamp is backdated by 13 × 31 = 403 days, and the next request must then
        // carry a different id.
        long thirteenMonthsAgo = System.currentTimeMillis() - 13L * 31 * 86_400_000L;
        SharedPreferencesHelper.INSTANCE.write("aatkit_ppid_timestamp", thirteenMonthsAgo);
        assertNotEquals(first, DFPHelper.INSTANCE.getAdRequest(null).getPublisherProvidedId());
    }

    @Test
    public void reportReachesOnReportsSent() throws Exception {
        ReportingServer reporting = new ReportingServer();
        System.setProperty("aatkit.reportingUrl", reporting.getUrl());
        AATKitConfiguration configuration = configuration();
        configuration.setReportsDelegate(report -> events.add("report:" + report));
        initAndWaitForRules(configuration);
        // Pausing the activity is what sends the report.
        AATKit.onActivityPause(activity);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("report:")));
        reporting.stop();
        assertEquals(1, reporting.getReports().size());
        // The delegate receives the report URL, which starts with the server address and carries a
        // bundle parameter.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("report:" + reporting.getUrl()) && e.contains("bundle=")));
    }

    @Test
    public void reportNamesTheAppsOwnBundleUnlessToldToUseTheAlternative() throws Exception {
        ReportingServer reporting = new ReportingServer();
        System.setProperty("aatkit.reportingUrl", reporting.getUrl());
        AATKitConfiguration configuration = configuration();
        configuration.setAlternativeBundleId("com.example.other");
        configuration.setShouldReportUsingAlternativeBundleId(false);
        configuration.setReportsDelegate(report -> events.add("report:" + report));
        // Only init is called, without waiting for rules, before the pause.
        AATKit.init(configuration);
        AATKit.onActivityPause(activity);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("report:")));
        reporting.stop();
        // The report names the app's own package despite the alternative bundle id, because
        // reporting with the alternative is turned off.
        assertTrue(reporting.getReports().get(0), reporting.getReports().get(0).contains("bundle=android.com.taltator.addapptr"));
    }
}
