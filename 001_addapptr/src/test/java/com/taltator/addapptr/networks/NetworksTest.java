/*
 * Runs one parameterized case per row: it serves a single rules entry for the row's network and
 * format, loads placement "P" and tries to show it. Each row runs serve and then loadAndShow from
 * NetworkTestBase, and the test reads only the shared events list that the recording listeners
 * fill. The last column says whether both the ad and its shown signal are expected. When it is
 * false, neither may appear.
 */
package com.taltator.addapptr.networks;

import static org.junit.Assert.assertEquals;

import com.taltator.addapptr.testing.NetworkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.List;

/**
 * Each network's format with the most code loads from a rules entry through a placement and shows;
 * an id the network's library refuses reaches the placement's onNoAd through the adapter's error mapping.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworksTest extends NetworkTestBase {

    /**
     * The test name joins network, type and adId, so the two TAPPX BANNER rows (adIds "key1" and
     * "") get different names.
     */
    @Parameters(name = "{0} {1} {2}")
    public static List<Object[]> rows() {
        // Columns are network, format, adId, extraInfo and whether loading succeeds. Every row
        // expecting false has an empty adId ("" for APPNEXUS and TAPPX) or an empty part of it
        // ("sdkKey:" for APPLOVINMAX, ":1000" for GRAVITERTB).
        return Arrays.asList(new Object[][]{
                {"APPLOVIN", "REWARDED", "sdkKey:zone1", null, true},
                {"APPLOVINMAX", "REWARDED", "sdkKey:unit1", null, true},
                {"APPLOVINMAX", "BANNER", "sdkKey:", null, false},
                {"FACEBOOK", "NATIVE", "123_456", null, true},
                {"UNITY", "REWARDED", "game1:rewarded1", null, true},
                {"IRONSOURCENEW", "REWARDED", "appKey:inst1", null, true},
                {"VUNGLE2", "BANNER", "app1:placement1", null, true},
                {"APPNEXUS", "BANNER", "12345", "memberId=1", true},
                {"APPNEXUS", "BANNER", "", "memberId=1", false},
                {"CRITEOSDK", "BANNER", "pub1:unit1", null, true},
                {"AMAZONHB", "BANNER", "app1:slot1", null, true},
                {"INMOBI", "NATIVE", "inmobi:acc1:12345", null, true},
                {"SMAATO", "BANNER", "pub1:space1", null, true},
                {"PUBNATIVE", "BANNER", "token1:zone1", null, true},
                {"MINTEGRAL", "FULLSCREEN", "app1:key1:placement1:unit1", null, true},
                {"SMARTAD", "BANNER", "sas:1:12:home:345", null, true},
                {"SUPERAWESOME", "FULLSCREEN", "12345", null, true},
                {"OGURY", "FULLSCREEN", "asset1:unit1", null, true},
                {"KIDOZ", "REWARDED", "pub1:token1", null, true},
                {"TAPPX", "BANNER", "key1", null, true},
                {"TAPPX", "BANNER", "", null, false},
                {"TEADS", "BANNER", "12345", null, true},
                {"YOC", "BANNER", "yoc:12345:1", null, true},
                {"HUAWEI", "NATIVE", "unit1", null, true},
                {"FEEDAD", "BANNER", "token1:placement1", null, true},
                {"DISPLAYIO", "BANNER", "app1:placement1", null, true},
                {"GRAVITERTB", "REWARDED", "bundle:1000",
                        "admobBiddingKey=ca-app-pub-1/2|metaBiddingKey=app1:p1|molocoBiddingKey=app1:unit1|vungleBiddingKey=app1:p1", true},
                {"GRAVITERTB", "FULLSCREEN", ":1000", null, false},
        });
    }

    /**
     * One row's values, set by the runner through the constructor for each case.
     */
    private final String network, type, adId, extraInfo;
    private final boolean loads;

    public NetworksTest(String network, String type, String adId, String extraInfo, boolean loads) {
        this.network = network;
        this.type = type;
        this.adId = adId;
        this.extraInfo = extraInfo;
        this.loads = loads;
    }

    @Test
    public void loadsAndShowsOrReportsNoAd() throws Exception {
        // Replaces the shipped rules with this row's entry and initialises the SDK before any
        // placement exists.
        serve(network, type, adId, extraInfo);
        loadAndShow(type);
        // The event list is the failure message, so a mismatch shows every callback received.
        assertEquals(events.toString(), loads, events.contains("onHaveAd"));
        // A native ad has no impression listener in loadAndShow, so the "attached" event that its
        // show step adds stands in for didCountImpression.
        assertEquals(events.toString(), loads, events.contains(type.equals("NATIVE") ? "attached" : "didCountImpression"));
    }
}
