/*
 * Robolectric tests of infeed banner requests and banner caches against a local rules server.
 * request initialises the SDK, creates an infeed placement with the optional bannerConfiguration,
 * and waits until the completion callback has stored the layout and error in result. cache creates
 * a BannerCache whose status delegate records empty and notEmpty. responses counts the
 * countedResponse events that the statistics recorder adds.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.taltator.addapptr.stubs.ReportingServer;
import com.taltator.addapptr.stubs.RulesServer;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

/** Infeed requests complete through their listener; a banner cache keeps banners ready. */
@RunWith(RobolectricTestRunner.class)
public class InfeedBannerTest extends NetworkTestBase {

    /**
     * result[0] holds the layout and result[1] the error from the last completion.
     */
    private final Object[] result = new Object[2];
    /**
     * Left null unless a test sets it before calling request.
     */
    private BannerConfiguration bannerConfiguration;

    private void request(String name, BannerSize... sizes) {
        initAndWaitForRules(configuration());
        InfeedBannerPlacement placement = AATKit.createInfeedBannerPlacement(name, bannerConfiguration);
        BannerRequest request = new BannerRequest(null);
        if (sizes.length > 0) request.setBannerSizes(Set.of(sizes));
        placement.requestAd(request, (layout, error) -> {
            result[0] = layout;
            result[1] = error;
            events.add("completed");
        });
        waitFor(() -> events.contains("completed"));
    }

    @Test
    public void requestCompletesWithALayout() {
        request("Infeed");
        assertNull(result[1]);
        // A successful completion has no error and a layout holding one banner view.
        assertEquals(1, ((BannerPlacementLayout) result[0]).getChildCount());
    }

    @Test
    public void collapsibleOptionsReachTheDfpRequest() {
        bannerConfiguration = new BannerConfiguration();
        bannerConfiguration.setCollapsibleBannerOptions(new CollapsibleBannerOptions(CollapsibleBannerOptions.CollapsiblePosition.TOP));
        request("Infeed");
        AdManagerAdView adView = (AdManagerAdView) ((BannerPlacementLayout) result[0]).getChildAt(0);
        // The TOP position reaches the Ad Manager request as collapsible=top in the AdMob extras.
        assertEquals("top", adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("collapsible"));
    }

    @Test
    public void requestNoNetworkCanFillCompletesWithAnError() {
        request("InfeedUnfilled");
        assertNull(result[0]);
        // A failed completion gives no layout and an error with a message.
        assertNotNull(((BannerRequestError) result[1]).getMessage());
    }

    @Test
    public void requestForSizesNoRuleServesCompletesWithAnError() {
        // No rule serves the 768x90 size, so the request completes with an error.
        request("MultiSize", BannerSize.Banner768x90);
        assertNull(result[0]);
        assertNotNull(result[1]);
    }

    @Test
    public void requestIsLoggedToTheAddressTheRulesName() throws Exception {
        ReportingServer logs = new ReportingServer(); // any local endpoint that records queries
        JSONObject rules;
        try (InputStream in = RulesServer.class.getResourceAsStream("rules.json")) {
            rules = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Adds a LOGLOAD option, pointing at the local server, to this app's bundle in the rules
        // read from the resource.
        rules.getJSONObject("bundles").getJSONObject("android.com.taltator.addapptr").getJSONObject("options").put("LOGLOAD", logs.getUrl());
        // The rules server is replaced by one serving the edited rules, and the SDK is pointed at
        // it before request initialises.
        rulesServer.stop();
        rulesServer = new RulesServer(rules.toString());
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        request("Infeed");
        // Passes once a logged query mentions LoadAd; the test makes no other assertion.
        waitFor(() -> logs.getReports().stream().anyMatch(r -> r.contains("LoadAd")));
        logs.stop();
    }

    private BannerCache cache(String name, int size) {
        initAndWaitForRules(configuration());
        BannerCache cache = AATKit.createBannerCache(new BannerCacheConfiguration(name, size));
        cache.setCacheStatusDelegate(new BannerCache.CacheStatusDelegate() {
            @Override public void cacheIsEmpty() { events.add("empty"); }
            @Override public void cacheIsNoLongerEmpty() { events.add("notEmpty"); }
        });
        return cache;
    }

    @Test
    public void cacheFillsToItsSizeAndRefillsAfterConsume() {
        BannerCache cache = cache("Cache", 2);
        cache.setStatisticsListener(recorder(AATKit.StatisticsListener.class));
        // The cache loads until it holds two banners.
        waitFor(() -> responses() == 2);
        // Thirty idle seconds show that it does not load past its size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("no more than its size", 2, responses());
        assertNotNull(cache.consume());
        // Consuming one banner frees a slot, which triggers a third load.
        waitFor(() -> responses() == 3);
        assertNotNull(cache.consume(true));
        // Consuming both banners never made the cache report empty.
        assertFalse(events.contains("empty"));
    }

    @Test
    public void expiredBannerIsNotHandedOut() {
        BannerCache cache = cache("ExpiringCache", 1);
        waitFor(() -> events.contains("notEmpty"));
        // The activity is paused and ten simulated minutes pass; the cached banner is then
        // expected to be reported empty and not handed out.
        AATKit.onActivityPause(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> events.contains("empty"));
        assertNull(cache.consume());
    }

    private long responses() {
        return events.stream().filter("countedResponse"::equals).count();
    }
}
