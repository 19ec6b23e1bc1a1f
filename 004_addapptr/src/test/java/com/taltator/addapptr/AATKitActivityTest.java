/*
 * Calls the AATKitActivity bridge the way a Unity game's C# side would, and checks the results
 * through return values, views, SDK state and the UnitySendMessage calls. Each test starts a
 * RulesServer with the shipped rules, points the SDK at it, sets UnityPlayer.currentActivity to a
 * Robolectric activity and clears the recorded messages. init sends the configuration JSON and
 * waits for ObtainedAdRules(true). After that, await polls the recorded messages, formatted as
 * "method(message)", while it runs the main looper. The tests cover placement layout and
 * lifecycle, consent, sizes, loading, showing, debug screen, targeting, impressions and
 * statistics.
 */
package com.taltator.addapptr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.ConsentForm;
import com.taltator.addapptr.internal.module.GlobalTargetingInformation;
import com.taltator.addapptr.stubs.RulesServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/** The bridge's aatkit* commands as Unity's C# side sends them, read back from UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
    private RulesServer rules;
    private AATKitActivity bridge;

    @Before
    public void setUp() throws Exception {
        rules = RulesServer.withShippedRules();
        System.setProperty("aatkit.rulesUrl", rules.getUrl());
        // The bridge places its views in this activity's content frame and sends its messages
        // through UnityPlayer.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // sentMessages is static, so messages from earlier tests are cleared here.
        UnityPlayer.sentMessages.clear();
        bridge = new AATKitActivity();
    }

    @After
    public void tearDown() {
        AATKit.destroy();
        rules.stop();
        System.clearProperty("aatkit.rulesUrl");
    }

    private void init(String json) {
        // The fragment must start with a comma or be empty. For example,
        // init(",'Consent':{'Type':3,'NonIABConsent':0}") sends
        // "{'ShouldCacheRules':false,'UseDebugShake':false,'Consent':{'Type':3,'NonIABConsent':0}}"
        // to game object "Ads".
        bridge.aatkitInit("Ads", "{'ShouldCacheRules':false,'UseDebugShake':false" + json + "}");
        await("ObtainedAdRules(true)");
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Copies the list before iterating because the SDK may add messages meanwhile. It also
        // fails if any message targets a game object other than "Ads".
        for (UnityPlayer.Message m : new ArrayList<>(UnityPlayer.sentMessages)) {
            assertEquals("Ads", m.gameObject);
            events.add(m.methodName + "(" + m.message + ")");
        }
        return events;
    }

    private static void await(String event) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events().contains(event)) {
            assertTrue(event + " not in " + events(), System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Parks for 10 ms after running the looper so that background loading can progress.
            LockSupport.parkNanos(10_000_000);
        }
    }

    private static FrameLayout content() {
        return UnityPlayer.currentActivity.findViewById(android.R.id.content);
    }

    @Test
    public void bannerLayoutAndLifecycle() {
        init("");
        // Code 0 creates a sticky banner, and its view becomes the first child of the content
        // frame.
        bridge.aatkitCreatePlacement("Sticky", 0);
        View view = content().getChildAt(0);
        // Alignment code 5 with offsets -10 and -20 gives gravity BOTTOM|RIGHT with a right margin
        // of 10 and a bottom margin of 20. The offsets are negated into margins.
        bridge.aatkitSetPlacementAlignmentWithOffset("Sticky", 5, -10, -20);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        assertEquals(10, params.rightMargin);
        assertEquals(20, params.bottomMargin);
        // Pausing detaches the view. Resuming reattaches it with the same LayoutParams object, so
        // the alignment survives.
        bridge.aatkitOnPause();
        assertNull(view.getParent());
        bridge.aatkitOnResume();
        assertSame(params, view.getLayoutParams());
        bridge.aatkitStartPlacementAutoReload("Sticky");
        // Auto-reload started while the view is attached is no longer reported in the debug info
        // after removal, and shows up again when the view is re-added.
        bridge.aatkitRemovePlacementFromView("Sticky");
        assertNull(view.getParent());
        assertFalse(bridge.aatkitGetDebugInfo().contains("AutoReload"));
        bridge.aatkitAddPlacementToView("Sticky");
        assertSame(content(), view.getParent());
        assertTrue(bridge.aatkitGetDebugInfo().contains("AutoReload"));
        bridge.aatkitOnDestroy();
        // After aatkitOnDestroy, creating a placement returns null instead of a size.
        assertNull(bridge.aatkitCreatePlacement("Interstitial", 3));
    }

    @Test
    public void initAndReconfigureSetTheConsent() {
        init(",'Consent':{'Type':3,'NonIABConsent':0}");
        assertTrue(bridge.aatkitIsConsentOptIn());
        // With Type 3, NonIABConsent 0 gives opt-in and 2 does not.
        bridge.aatkitReconfigureUsingConfiguration("{'Consent':{'Type':3,'NonIABConsent':2}}");
        assertFalse(bridge.aatkitIsConsentOptIn());
        bridge.aatkitReconfigureUsingConfiguration(
                "{'Consent':{'Type':4,'ConsentForAddapptr':0,'VendorConsentObtainedNetworks':[0]}}");
        assertEquals(NonIABConsent.OBTAINED, bridge.getConsentForNetwork(AdNetwork.ADMOB));
        assertEquals(NonIABConsent.WITHHELD, bridge.getConsentForNetwork(AdNetwork.DFP));
        assertTrue(bridge.aatkitIsConsentOptIn());
    }

    @Test
    public void createsEachPlacementSize() {
        init("");
        // The size string returned for each placement code 0 to 10, with "0x0" for codes 4, 5, 6
        // and 9.
        String[] sizes = {"320x53", "768x90", "300x250", "320x470", "0x0", "0x0", "0x0", "320x470", "320x50", "0x0", "320x53"};
        for (int code = 0; code < sizes.length; code++) {
            assertEquals(sizes[code], bridge.aatkitCreatePlacement("P" + code, code));
        }
        // Only five of the eleven placements put a view into the content frame.
        assertEquals(5, content().getChildCount());
    }

    @Test
    public void loadsAutoReloadsAndSkipsDisabledNetworks() {
        init("");
        bridge.aatkitCreatePlacement("Interstitial", 3);
        bridge.aatkitCreatePlacement("Sticky", 0);
        // Reloading a name that was never created returns false.
        assertFalse(bridge.aatkitReloadPlacement("Nothing"));
        // With network code 0 disabled, the interstitial gets OnNoAd. After re-enabling it, the
        // same reload returns true and gets OnHaveAd.
        bridge.aatkitSetNetworkEnabled(0, false);
        assertFalse(bridge.aatkitIsNetworkEnabled(0));
        bridge.aatkitReloadPlacement("Interstitial");
        await("OnNoAd(Interstitial)");
        bridge.aatkitSetNetworkEnabled(0, true);
        assertTrue(bridge.aatkitReloadPlacement("Interstitial"));
        await("OnHaveAd(Interstitial)");
        assertTrue(bridge.aatkitHasAdForPlacement("Interstitial"));
        bridge.aatkitStartPlacementAutoReload("Sticky");
        await("OnHaveAd(Sticky)");
    }

    @Test
    public void showsFullscreenRewardedAndAppOpen() {
        init("");
        bridge.aatkitCreatePlacement("Interstitial", 3);
        bridge.aatkitCreatePlacement("Rewarded", 7);
        bridge.aatkitCreateAppOpenAdPlacement("AppOpen");
        for (String name : new String[] {"Interstitial", "Rewarded", "AppOpen"}) {
            // Showing before any ad is loaded returns false. A forced reload then loads it, and
            // OnResumeAfterAd marks the end of the show.
            assertFalse(bridge.aatkitShowPlacement(name));
            assertTrue(bridge.aatkitReloadPlacementForced(name, true));
            await("OnHaveAd(" + name + ")");
            assertTrue(bridge.aatkitShowPlacement(name));
            await("OnResumeAfterAd(" + name + ")");
        }
        assertTrue(events().stream().anyMatch(e -> e.startsWith("OnUserEarnedIncentive(") && e.contains("Rewarded")));
    }

    @Test
    public void debugCommandsConfigureTheShakeScreen() {
        init("");
        Context app = RuntimeEnvironment.getApplication();
        // A Robolectric accelerometer with a maximum range of 40, registered with the shadow
        // sensor manager so the shake detector gets its events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(40);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        bridge.aatkitSetDebugEnabled();
        // The bridge reports "3.16.2" followed by the SDK's own version in parentheses.
        assertEquals("3.16.2 (internal " + AATKit.getVersion() + ")", bridge.aatkitGetVersion());
        bridge.aatkitConfigureDebugScreen("{'Title':'Game','ShowBundleId':true,'ShowAppVersion':true,'ShowTestMode':true,"
                + "'ShowLoadedAndLoadingAds':true,'ShowAvailableNetworks':true,'ShowDisabledNetworks':true,"
                + "'ShowRemovedNetworkSDKs':true,'ShowUnsupportedNetworks':true,'ShowExtraSDKs':true,"
                + "'ShowConsent':true,'ShowAdvertisingId':true,'ShowDeviceType':true}");
        bridge.aatkitSetDebugShakeEnabled(true);
        // Three jolts of 30 on the x axis, 200 ms of looper time apart, open the debug dialog. Its
        // header shows the configured title.
        for (int jolt = 0; jolt < 3; jolt++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {30, 0, 0}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.header_left);
        assertEquals("Game", title.getText().toString());
        bridge.aatkitSetDebugShakeEnabled(false);
        // Turning the shake off unregisters the bridge's sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void targetingReachesTheSdk() throws Exception {
        init("");
        // Gender code 1 arrives in the SDK as FEMALE, and the keywords list is passed through
        // unchanged.
        bridge.aatkitSetUserTargeting("{'UserId':'u1','Gender':1,'YearOfBirth':1990,'Keywords':['chess']}");
        bridge.aatkitSetContentTargetingUrl("https://example.com/game");
        bridge.aatkitSetTargetingInfo(new HashMap<>(Map.of("level", List.of("3"))));
        GlobalTargetingInformation global = GlobalTargetingInformation.INSTANCE;
        AATKitUserTargeting user = global.getUserTargeting();
        assertEquals("u1", user.getUserID());
        assertEquals(AATKitGender.FEMALE, user.getGender());
        assertEquals(List.of("chess"), user.getKeywords());
        assertEquals("https://example.com/game", global.getContentTargetingUrl());
        // The only targeting key "level" has the single value "3", so joining with "," gives "3".
        assertEquals("3", global.getValuesAsString(","));
    }

    @Test
    public void impressionOfANetworkWithoutBridgeCodeIsSentAsMinusOne() {
        init("");
        // Code 8 creates the placement named "ExpiringCache". Its impression comes from a network
        // that has no bridge code, which the impression message reports as AdNetwork -1.
        bridge.aatkitCreatePlacement("ExpiringCache", 8);
        bridge.aatkitSetImpressionListener("ExpiringCache");
        bridge.aatkitReloadPlacement("ExpiringCache");
        await("OnHaveAd(ExpiringCache)");
        assertTrue(events().stream().anyMatch(e -> e.startsWith("didCountImpression(") && e.contains("\"AdNetwork\":-1")));
    }

    @Test
    public void managedConsentAsksUnityAndShowsTheForm() {
        // Type 0 uses managed consent. The SDK asks Unity to show UI, and once the form is
        // accepted the CMP finishes as "Custom" with opt-in.
        init(",'Consent':{'Type':0,'ShowIfNeededSetting':0}");
        await("OnManagedConsentNeedsUserInterface()");
        assertTrue(bridge.aatkitShowConsentDialogIfNeeded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConsentForm.acceptAll());
        await("OnManagedConsentCMPFinished(Custom)");
        assertTrue(bridge.aatkitIsConsentOptIn());
    }

    @Test
    public void statisticsListenerReportsToUnity() {
        init("");
        bridge.aatkitCreatePlacement("Interstitial", 3);
        bridge.aatkitReloadPlacement("Interstitial");
        await("OnHaveAd(Interstitial)");
        bridge.aatkitShowPlacement("Interstitial");
        await("OnResumeAfterAd(Interstitial)");
        String counted = "({\"PlacementName\":\"Interstitial\",\"AdNetwork\":0})";
        // The complete ordered message list for one interstitial cycle. Statistics events
        // interleave with the listener events, and request, response, impression and nimpression
        // carry the placement name with AdNetwork 0.
        assertEquals(List.of("ObtainedAdRules(true)", "countedMediationCycle(Interstitial)", "countedRequest" + counted,
                "countedResponse" + counted, "OnHaveAd(Interstitial)", "countedAdSpace(Interstitial)",
                "OnPauseForAd(Interstitial)", "countedImpression" + counted,
                "countedNimpression" + counted, "OnResumeAfterAd(Interstitial)"), events());
    }
}
