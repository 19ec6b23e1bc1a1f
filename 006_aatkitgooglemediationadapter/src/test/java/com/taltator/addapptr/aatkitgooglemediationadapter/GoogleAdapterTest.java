/*
 * Drives the Google mediation adapter classes the way Google's mobile ads SDK calls them. Each
 * load passes a Bundle whose "parameter" is either a JSON configuration or a plain placement name,
 * together with a Load callback. Load stores the loaded ad and hands back a recording proxy, so
 * later ad events go into the same events list that waitFor polls. setUp gives the adapter an
 * activity, and tearDown destroys AATKit, clears the adapter's static initialized flag and resets
 * the reward amount, so every test initialises from the start. The native test also serves a PNG
 * from a local HTTP server for the image assets.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.*;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.stubs.RulesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;

import javax.imageio.ImageIO;

/** The adapter as Google's mobile ads SDK drives it: initialise, load each format, show, track. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdapterTest {
    /**
     * A JSON parameter that configures AATKit, unlike the interstitial test, which passes the
     * plain name "Interstitial".
     */
    private static final String PARAMETER = "{\"shouldCacheRules\":false,\"useDebugShake\":false}";
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private RulesServer rulesServer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        rulesServer = RulesServer.withShippedRules();
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter gets the activity before any load, as an app's resume would provide it.
        AATKitAdmobAdapter.INSTANCE.resume(activity);
    }

    @After
    public void tearDown() throws Exception {
        AATKit.destroy();
        // The adapter initialises AATKit once per process; each test stands for a new process.
        Field initialized = AATKitAdmobAdapter.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Static, so it is cleared for tests that don't set a reward.
        RewardedAd.rewardAmount = null;
        rulesServer.stop();
        System.clearProperty("aatkit.rulesUrl");
    }

    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    /** A Google callback that records each call by name (a reward as type x amount). */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object arg = args == null ? null : args[0];
            // Only the first argument is inspected. A RewardItem of type "coins" and amount 10 is
            // recorded as "onUserEarnedReward:coinsx10".
            events.add(method.getName() + (arg instanceof RewardItem ? ":" + ((RewardItem) arg).getType() + "x" + ((RewardItem) arg).getAmount() : ""));
            return null;
        });
    }

    /**
     * Keeps the loaded ad for the test. onSuccess returns the recording callback, so Google-side
     * events such as onAdOpened are recorded after "onSuccess".
     */
    private final class Load<A, C> implements MediationAdLoadCallback<A, C> {
        private final C adCallback;
        A ad;

        Load(Class<C> callbackType) {
            adCallback = recorder(callbackType);
        }

        @Override public C onSuccess(A ad) {
            this.ad = ad;
            events.add("onSuccess");
            return adCallback;
        }

        @Override public void onFailure(AdError adError) {
            // A failed load never records "onSuccess", so waitFor fails with the recorded failure
            // message in its text.
            events.add("onFailure:" + adError.getMessage());
        }
    }

    private void waitFor(String event) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > deadline) fail("no " + event + " in " + events);
            shadowOf(Looper.getMainLooper()).idle();
            // Unlike SdkTestBase.waitFor, an interrupt fails the test at once.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void initialisesAndGivesVersions() {
        BaseAdapter adapter = new AddapptrEventInterstitial();
        adapter.initialize(activity, recorder(InitializationCompleteCallback.class), Collections.emptyList());
        // Initialisation reports success synchronously, because the list is checked without
        // waiting.
        assertEquals(List.of("onInitializationSucceeded"), events);
        assertEquals(AATKit.getVersion(), adapter.getSDKVersionInfo().toString());
    }

    /** Loads a banner of Google's size; returns the network's creative in the infeed layout. */
    private TextView loadBanner(AdSize size) {
        Load<MediationBannerAd, MediationBannerAdCallback> load = new Load<>(MediationBannerAdCallback.class);
        new AddapptrEventBanner().loadBannerAd(new MediationBannerAdConfiguration(activity, parameter(PARAMETER), size), load);
        waitFor("onSuccess");
        // The banner view is a BannerPlacementLayout whose first child is a group holding the
        // network's creative TextView.
        return (TextView) ((ViewGroup) ((BannerPlacementLayout) load.ad.getView()).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void bannerLoadsThroughInfeedPlacementOfGooglesSizeAndReportsItsClick() {
        TextView creative = loadBanner(AdSize.MEDIUM_RECTANGLE);
        // Google's MEDIUM_RECTANGLE maps to a 300x250 creative, and a click reports both opened
        // and left-application.
        assertTrue(creative.getText().toString().contains("300x250"));
        creative.performClick();
        assertEquals(List.of("onSuccess", "onAdOpened", "onAdLeftApplication"), events);
    }

    @Test
    public void sizeWithoutMappingRequestsEverySize() {
        // 123x45 has no mapping, so every size is requested and the served creative is 468x60.
        assertTrue(loadBanner(new AdSize(123, 45)).getText().toString().contains("468x60"));
    }

    @Test
    public void interstitialByPlainPlacementNameLoadsAndShows() {
        AddapptrEventInterstitial interstitial = new AddapptrEventInterstitial();
        interstitial.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameter("Interstitial")), new Load<>(MediationInterstitialAdCallback.class));
        waitFor("onSuccess");
        interstitial.showAd(activity);
        waitFor("onAdClosed");
        // The show reports opened, left-application and closed, in that order.
        assertEquals(List.of("onSuccess", "onAdOpened", "onAdLeftApplication", "onAdClosed"), events);
    }

    @Test
    public void rewardedShowsAndPassesTheReward() {
        RewardedAd.rewardAmount = 10;
        AddapptrEventRewarded rewarded = new AddapptrEventRewarded();
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter(PARAMETER)), new Load<>(MediationRewardedAdCallback.class));
        waitFor("onSuccess");
        rewarded.showAd(activity);
        waitFor("onAdClosed");
        // A reward amount of 10 is passed on as "coinsx10" between video start and video complete.
        assertEquals(List.of("onSuccess", "onAdOpened", "onVideoStart", "onUserEarnedReward:coinsx10", "onVideoComplete", "onAdClosed"), events);
    }

    @Test
    public void nativeMapsAssetsWithDownloadedImagesAndTracksClicks() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4x4 PNG that the local server returns for every path, so icon and image downloads both
        // succeed.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", bytes);
        // Port 0 picks a free port on the loopback address, and the chosen port is read back for
        // the base URL.
        HttpServer assets = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        assets.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        assets.start();
        String base = "http://127.0.0.1:" + assets.getAddress().getPort() + "/";
        // The native ad's asset URLs are built from this base, so the icon URI must start with it.
        System.setProperty("gms.nativeAssetsUrl", base);
        try {
            Load<NativeAdMapper, MediationNativeAdCallback> load = new Load<>(MediationNativeAdCallback.class);
            new AddapptrEventNativeAd().loadNativeAdMapper(new MediationNativeAdConfiguration(activity, parameter(PARAMETER)), load);
            waitFor("onSuccess");
            NativeAdMapper mapper = load.ad;
            // Headline, call to action, advertiser and star rating joined by "|". The star rating
            // is 0.0.
            assertEquals("Ad for adapter-native|Open adapter-native|Advertiser of adapter-native|0.0", String.join("|",
                    mapper.getHeadline(), mapper.getCallToAction(), mapper.getAdvertiser(), String.valueOf(mapper.getStarRating())));
            assertTrue(mapper.getBody().endsWith("/adapter-native"));
            assertTrue(mapper.getIcon().getUri().toString().startsWith(base));
            assertNotNull(mapper.getIcon().getDrawable());
            assertNotNull(mapper.getImages().get(0).getDrawable());

            NativeAdView container = new NativeAdView(activity);
            // trackViews with empty asset maps must still register the ad with Google's view,
            // which then sends the click through.
            mapper.trackViews(container, Map.of(), Map.of());
            assertNotNull("the ad is registered with Google's view", container.getNativeAd());
            container.performClick();
            waitFor("onAdLeftApplication");
        } finally {
            // Runs even when an assertion fails, so the server and the property don't leak into
            // later tests.
            assets.stop(0);
            System.clearProperty("gms.nativeAssetsUrl");
        }
    }
}
