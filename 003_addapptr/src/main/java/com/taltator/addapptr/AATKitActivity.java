/*
 * Bridges calls from Unity scripts to the AATKit advertising SDK on Android and sends SDK
 * callbacks back to Unity as string messages. A lazily created singleton holds the current
 * Activity, five name-keyed placement maps, per-name autoreload flags and the consent objects, and
 * most public methods use that shared state the same way. They re-read the Activity, check that
 * init has run, then do their work on the UI thread, blocking through a FutureTask when a result
 * must be returned. aatkitInit must come first: it parses a JSON configuration, builds the consent
 * and network options, starts the SDK and enables the resume and pause hooks. Integer codes from
 * the scripts map to sizes, alignments, consent types and networks through the constants and enum
 * below, and every event goes back through aatkitEvent to the Unity object named at init.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPOgury;
import com.taltator.addapptr.consent.CMPSourcePoint;
import com.taltator.addapptr.internal.AATKitAbstractConfiguration;
import com.taltator.addapptr.internal.PluginVersioningTool;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AATKitActivity implements ManagedConsent.ManagedConsentDelegate, VendorConsent.VendorConsentDelegate, AATKit.Delegate {

    /**
     * Log tag for both paths: errors from Log.e are always written, while messages sent through
     * log() appear only when debugLog is true.
     */
    private static final String TAG = "AATKitUnity";
    /**
     * Plugin version string, used twice: it is registered with PluginVersioningTool during init
     * and prefixed to the SDK version in aatkitGetVersion.
     */
    private static final String VERSION = "3.4.0";
    /**
     * Refreshed from UnityPlayer.currentActivity by the constructor and by every isActivity()
     * call, so most public methods act on whichever Activity Unity reports at the moment of the
     * call; the UI-thread runnables and the CMP constructors read this field.
     */
    Activity activity;
    /**
     * Name of the Unity object that receives every UnitySendMessage in aatkitEvent; it is assigned
     * at the start of aatkitInit, before any SDK callback can be registered.
     */
    String aatkitObject;
    /**
     * Set to true only at the end of the init task, after AATKit.init and the first
     * onActivityResume have returned, and cleared by aatkitOnDestroy; isAATKit demands both this
     * flag and the SDK's own initialized state.
     */
    private boolean isInitialized = false;
    /**
     * Switched on by aatkitSetDebugEnabled and never switched off in this class; it gates every
     * call to log().
     */
    boolean debugLog = false;
    /**
     * Guards the pause and resume hooks: it becomes true only inside the init task right after the
     * first resume, and destroy resets it, so the SDK never gets pause or resume calls outside an
     * init cycle.
     */
    private boolean onActivityResumeAlreadyCalled = false;

    /**
     * Placement maps keyed by the name the script passed when creating the placement. A put with
     * an existing name replaces the old entry. Most lookups try the maps in the order banner,
     * multi-size, fullscreen, app-open, rewarded and stop at the first hit, so a name present in
     * two maps is served by the earlier one.
     */
    private final Map<String, StickyBannerPlacement> bannerPlacements = new HashMap<>();
    private final Map<String, MultiSizeBannerPlacement> multiSizePlacements = new HashMap<>();
    private final Map<String, FullscreenPlacement> fullscreenPlacements = new HashMap<>();
    private final Map<String, RewardedVideoPlacement> rewardedVideoPlacements = new HashMap<>();
    private final Map<String, AppOpenAdPlacement> appOpenAdPlacements = new HashMap<>();

    /**
     * True means the script asked for autoreload through aatkitStartPlacementAutoReload. Pause and
     * resume, removal from the view and re-adding to the view stop or restart only placements
     * whose flag is true. Removing from the view leaves the flag true, which is what lets a later
     * add or resume restart reloading.
     */
    private final Map<String, Boolean> placementsAutoreload = new HashMap<>();
    /**
     * Loaded multi-size banner views by placement name; nothing in this class adds to this map,
     * the add, remove and multi-size alignment methods only read it.
     */
    final Map<String, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<>();
    /**
     * Last layout parameters given to each multi-size placement, written by alignMultiSizeBanner
     * and aatkitSetMultiSizePosition so that a position change can reuse the object already set.
     */
    final Map<String, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<>();

    /**
     * Consent currently handed to the configuration; for the managed types it is the same object
     * as managedConsent, for vendor and simple consent it is a separate object.
     */
    private Consent consent;
    /**
     * Last managed consent built; it stays set across later reconfigurations with other consent
     * types, and the show, edit and reload methods act on it.
     */
    private ManagedConsent managedConsent;
    /**
     * Consent object that reported it needs a user interface; showConsentDialogIfNeeded shows it
     * once and then clears it.
     */
    private ManagedConsent managedConsentNeedingUI;

    /**
     * Networks for which the vendor-consent delegate answers OBTAINED; the list is rebuilt from
     * the configuration each time it contains VendorConsentObtainedNetworks.
     */
    private final List<AdNetwork> vendorConsentObtainedNetworks = new LinkedList<>();
    /**
     * Answer given by getConsentForAddapptr; it stays UNKNOWN until a vendor-consent configuration
     * carries ConsentForAddapptr.
     */
    private NonIABConsent consentForAddapptr = NonIABConsent.UNKNOWN;

    private static int nativeAdLastId = 0;

    // BannerSizes
    private static final int Banner320x53 = 0;
    /**
     * Placement size codes accepted by aatkitCreatePlacement; a code not listed, such as 4 or 5,
     * reaches the default branch there, which logs an error and returns "0x0".
     */
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int Banner320x50 = 8;
    private static final int BannerAuto = 10;


    // bannerAlignment
    private static final int TopLeft = 0;
    /**
     * Alignment codes read by switchLayoutParams; a code outside 0 to 5 leaves the layout gravity
     * at the constructor default.
     */
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    //Consent
    private static final int ManagedConsentCMPGoogle = 0;
    /**
     * Values of the Type field inside the Consent JSON object, dispatched in
     * setRuntimeConfiguration; any other value builds no consent.
     */
    private static final int ManagedConsentCMPOgury = 1;
    private static final int ManagedConsentCMPSourcePoint = 2;
    private static final int SimpleConsent = 3;
    private static final int VendorConsent = 4;

    //Platform
    private static final int AndroidPlatform = 0;
    /**
     * Values of the Platform key in the init configuration; any other value leaves the
     * configuration's platform untouched.
     */
    private static final int HuaweiPlatform = 1;

    //AdNetworks
    private enum AATKitAdNetwork {
        /**
         * Each constant's index equals its position in the declaration, 0 to 29. Script integers
         * are turned into constants with values()[i] and constants back into integers with index,
         * so both directions depend on this order; moving or inserting a constant changes the
         * numbering seen by the scripts.
         */
        ADCOLONY(0), ADMOB(1), RTB2(2), AMAZONHB(3), APPLOVIN(4), APPLOVINMAX(5), APPNEXUS(6), BLUESTACK(7), CRITEOSDK(8), DFP(9), DFPDIRECT(10),
        EMPTY(11), FACEBOOK(12), FEEDAD(13), GRAVITERTB(14), HUAWEI(15), INMOBI(16), IRONSOURCE(17), KIDOZ(18), MINTEGRAL(19),
        OGURY(20), PUBNATIVE(21), SMAATO(22), SMARTAD(23), SMARTADSERVERDIRECT(24), TAPPX(25), TEADS(26), UNITY(27), YOC(28), VUNGLE2(29);

        /**
         * Integer sent back to the scripts in statistics and impression JSON; it matches ordinal()
         * for every constant.
         */
        private int index;

        AATKitAdNetwork(int index) {
            this.index = index;
        }
    }

    /**
     * Static instance
     */
    private static AATKitActivity sInstance;

    /**
     * Returns the one shared instance, creating it on first use; the constructor copies
     * UnityPlayer.currentActivity, and isActivity() re-reads it later anyway.
     */
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }
        return sInstance;
    }

    public AATKitActivity() {
        // Captures the Activity Unity is currently showing; it is refreshed before most uses, so a
        // null here is not final.
        activity = com.unity3d.player.UnityPlayer.currentActivity;
    }

    //
    //  LIFECYCLE METHODS
    //

    public void aatkitOnResume() {
        // Resumes the SDK and restarts the flagged placements on the UI thread, but only after
        // init has performed its own first resume and only while the SDK is initialized.
        log("onResume");

        if (!onActivityResumeAlreadyCalled) return; //Skip until aatkitInit has resumed AATKit once.

        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK is resumed before placements restart, so reloading begins against a
                    // resumed SDK.
                    AATKit.onActivityResume(activity);
                    startPlacementsAutoReload();
                }
            });
        }
    }

    private void startPlacementsAutoReload() {
        // Walks the autoreload flags and restarts each flagged placement in the first map that
        // holds its name; flagged names found in no map are skipped without error.
        for (Map.Entry<String, Boolean> pairs : placementsAutoreload.entrySet()) {
            if (pairs.getValue()) {
                String placement = pairs.getKey();
                if (bannerPlacements.get(placement) != null){
                    bannerPlacements.get(placement).startAutoReload();
                } else if (multiSizePlacements.get(placement) != null ){
                    multiSizePlacements.get(placement).startAutoReload();
                } else if (fullscreenPlacements.get(placement) != null){
                    fullscreenPlacements.get(placement).startAutoReload();
                } else if (appOpenAdPlacements.get(placement) != null) {
                    appOpenAdPlacements.get(placement).startAutoReload();
                } else if (rewardedVideoPlacements.get(placement) != null) {
                    rewardedVideoPlacements.get(placement).startAutoReload();
                }
            }
        }
    }

    public void aatkitOnPause() {
        // Mirror of aatkitOnResume: pauses the SDK and stops reloading for flagged placements,
        // keeping the flags true so the next resume restarts them.
        log("onPause");

        if (!onActivityResumeAlreadyCalled) return; //Avoid call AATKit.onActivityPause if AATKit wasn't started (started indirectly means that the onActivityResume method was called once).

        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.onActivityPause(activity);
                    // Stopping after the SDK pause keeps the same UI-thread order as resume, in
                    // reverse roles.
                    stopPlacementsAutoReload();
                }
            });
        }
    }

    private void stopPlacementsAutoReload() {
        // Same walk as startPlacementsAutoReload, calling stopAutoReload on the first map that
        // holds each flagged name.
        for (Map.Entry<String, Boolean> pairs : placementsAutoreload.entrySet()) {
            if (pairs.getValue()) {
                String placement = pairs.getKey();
                if (bannerPlacements.get(placement) != null){
                    bannerPlacements.get(placement).stopAutoReload();
                } else if (multiSizePlacements.get(placement) != null) {
                    multiSizePlacements.get(placement).stopAutoReload();
                } else if (fullscreenPlacements.get(placement) != null){
                    fullscreenPlacements.get(placement).stopAutoReload();
                } else if (appOpenAdPlacements.get(placement) != null) {
                    appOpenAdPlacements.get(placement).stopAutoReload();
                } else if (rewardedVideoPlacements.get(placement) != null) {
                    rewardedVideoPlacements.get(placement).stopAutoReload();
                }
            }
        }
    }

    public void aatkitOnDestroy() {
        // Tears down an init cycle: pauses the SDK, stops flagged reloading, and empties the
        // banner, multi-size, fullscreen and rewarded maps and the autoreload flags on the UI
        // thread.
        log("onDestroy");

        if (isAATKit() && isActivity()) {
            // Cleared before the runnable is posted, so any call that arrives on another thread in
            // the meantime already fails isAATKit.
            isInitialized = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isInitialized = false;
                    AATKit.onActivityPause(activity);
                    // Reloading is stopped before the maps and flags are cleared, because
                    // stopPlacementsAutoReload finds its placements through those very maps.
                    stopPlacementsAutoReload();
                    bannerPlacements.clear();
                    multiSizePlacements.clear();
                    fullscreenPlacements.clear();
                    rewardedVideoPlacements.clear();
                    placementsAutoreload.clear();

                    // Reset so that later pause and resume hooks are skipped until another init
                    // performs its first resume.
                    onActivityResumeAlreadyCalled = false;
                }
            });
        }
    }

    //
    //  PRIVATE METHODS
    //

    private void log(String message) {
        // Writes debug output only when aatkitSetDebugEnabled has been called; errors elsewhere
        // bypass this gate through Log.e.
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    private boolean isActivity() {
        // Re-reads the Activity on every call so work is posted to the one Unity currently
        // reports; a null Activity is logged and makes the caller do nothing.
        activity = com.unity3d.player.UnityPlayer.currentActivity;

        if (activity != null) return true;
        Log.e(TAG, "Fatal error! Activity is null.");
        return false;
    }

    private boolean isAATKit() {
        // Both checks are needed: the local flag tracks this bridge's init cycle, while
        // AATKit.isInitialized() reflects the SDK itself.
        if (isInitialized && AATKit.isInitialized()) return true;
        Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return false;
    }

    // MANAGED CONSENT DELEGATE

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        // Stores the consent that needs a dialog instead of showing it at once; the script is told
        // through the event and decides when to call aatkitShowConsentDialogIfNeeded.
        managedConsentNeedingUI = managedConsent;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState managedConsentState) {
        // Turns each consent state handled here into the string value of a single event name, for
        // example WITHHELD sends "Withheld" with event OnManagedConsentCMPFinished.
        switch (managedConsentState) {
            case OBTAINED:
                aatkitEvent("OnManagedConsentCMPFinished", "Obtained");
                break;
            case WITHHELD:
                aatkitEvent("OnManagedConsentCMPFinished", "Withheld");
                break;
            case CUSTOM:
                aatkitEvent("OnManagedConsentCMPFinished", "Custom");
                break;
            case UNKNOWN:
                aatkitEvent("OnManagedConsentCMPFinished", "Unknown");
                break;
        }
    }

    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
        // Passes the SDK's error text unchanged as the event value; the failed-to-show callback
        // below does the same with its own event name.
        aatkitEvent("OnManagedConsentCMPFailedToLoad", error);
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToShow", error);
    }

    public boolean showConsentDialogIfNeeded(Activity activity) {
        // A pending consent from the needs-UI callback takes precedence over the last configured
        // managed consent. The result is true whenever either exists, not whether a dialog
        // actually appeared, and false only when no managed consent was ever built.
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeeded(activity);
            // Cleared after the call so one needs-UI request leads to one showIfNeeded; later
            // calls fall through to managedConsent.
            managedConsentNeedingUI = null;
            return true;
        } else if (managedConsent != null) {
            managedConsent.showIfNeeded(activity);
            return true;
        }
        return false;
    }

    public void editConsentDialog(Activity activity) {
        // Does nothing unless a managed consent type was configured; vendor and simple consent
        // have no edit path here.
        if (managedConsent != null) {
            managedConsent.editConsent(activity);
        }
    }

    private void reloadConsent(Activity activity){
        // Like editConsentDialog, only a managed consent can be reloaded; the call is reached
        // through aatkitReloadConsent on the UI thread.
        if (managedConsent != null){
            managedConsent.reload(activity);
        }
    }

    /**
     * Computes the physical screen diagonal in inches from pixel size and dpi. Starting from
     * getMetrics, it swaps in the full-screen size including system bars where the API level
     * allows: hidden getRawWidth/getRawHeight by reflection on API 14 to 16, getRealMetrics plus
     * getRealSize on 17 and later. Any reflection failure is swallowed and the earlier values
     * stay. Example: 1080x1920 px at 440 dpi gives 2.45 by 4.36 inches, a diagonal of about 5.0.
     */
    @SuppressLint("NewApi")
    private double getDeviceScreenDiagonal(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float xInches, yInches;
        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // include navigation bar in the width and height
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {

            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // include navigation bar in the width and height
            try {
                // getRealMetrics refills the metrics object, including xdpi and ydpi, before the
                // size is read through reflection below.
                display.getRealMetrics(metrics);

                /*Point*/
                Object point = Point.class.newInstance();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);

                /*width  */widthPixels = (Integer) point.getClass().getField("x").get(point);
                /*height*/heightPixels = (Integer) point.getClass().getField("y").get(point);
            } catch (Exception ignored) {

            }
        }

        // Inches are pixels divided by the dots per inch of the same axis; the diagonal is then
        // the Pythagorean length of the two sides.
        xInches = widthPixels / metrics.xdpi;
        yInches = heightPixels / metrics.ydpi;
        double screenInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

        return screenInches;
    }

    //
    //  C# CALLS -> Unity Startup Methods
    //

    public void aatkitInit(String aatkitObject, final String configuration) {
        // Always logged, unlike most entry points, because debugLog cannot have been switched on
        // by a configuration yet.
        Log.d(TAG, "init");
        this.aatkitObject = aatkitObject;
        final AATKitActivity aatKitActivity = this;

        // Init runs only once per SDK lifetime: if the SDK already reports itself initialized, the
        // call only updates aatkitObject.
        if (isActivity() && !AATKit.isInitialized()) {

            // The whole setup runs on the UI thread while the calling thread waits on get();
            // Activity.runOnUiThread runs the task at once when already on the UI thread, so the
            // wait cannot stall there.
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);

                    // The configuration is built from the Application, not the Activity, while the
                    // managed-consent CMPs created during parsing use the Activity.
                    AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());

                    setCustomConfiguration(aatKitConfiguration, configuration);
                    // The delegate is attached before AATKit.init, so consent questions and
                    // ad-rule callbacks raised during init reach this object.
                    aatKitConfiguration.setDelegate(aatKitActivity);

                    AATKit.init(aatKitConfiguration);
                    // Init performs the first resume itself, then sets the guard flags; only after
                    // this do the script's resume and pause hooks reach the SDK.
                    AATKit.onActivityResume(activity);
                    onActivityResumeAlreadyCalled = true;
                    // Set last, so any exception earlier in the task, such as a JSON error, leaves
                    // the bridge uninitialized and isAATKit keeps rejecting calls.
                    isInitialized = true;

                    return true;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                if (!futureResult.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "init call error!", t);
            }
        }
    }

    private void setCustomConfiguration(AATKitConfiguration aatKitConfiguration, String configuration)
            throws JSONException {
        // Every key is optional and is applied only when present. A malformed JSON string or a
        // value of the wrong type throws JSONException, which aborts init through the task's
        // exception path.
        JSONObject jsonConfiguration = new JSONObject(configuration);
        if (jsonConfiguration.has("AlternativeBundleId")) {
            String alternativeBundleId = jsonConfiguration.getString("AlternativeBundleId");
            // An empty string is treated as absent and leaves the configuration's default in
            // place; InitialRules below follows the same rule.
            if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
                aatKitConfiguration.setAlternativeBundleId(alternativeBundleId);
            }
        }

        if (jsonConfiguration.has("InitialRules")) {
            String initialRules = jsonConfiguration.getString("InitialRules");
            if (initialRules != null && !initialRules.equals("")) {
                aatKitConfiguration.setInitialRules(initialRules);
            }
        }

        if (jsonConfiguration.has("ShouldCacheRules")) {
            boolean shouldCacheRules = jsonConfiguration.getBoolean("ShouldCacheRules");
            aatKitConfiguration.setShouldCacheRules(shouldCacheRules);
        }

        if (jsonConfiguration.has("ShouldReportUsingAlternativeBundleId")) {
            boolean shouldReportUsingAlternativeBundleId = jsonConfiguration.getBoolean("ShouldReportUsingAlternativeBundleId");
            aatKitConfiguration.setShouldReportUsingAlternativeBundleId(shouldReportUsingAlternativeBundleId);
        }

        if (jsonConfiguration.has("UseDebugShake")) {
            boolean useDebugShake = jsonConfiguration.getBoolean("UseDebugShake");
            aatKitConfiguration.setUseDebugShake(useDebugShake);
        }

        if (jsonConfiguration.has("TestModeAccountId")) {
            int testModeAccountId = jsonConfiguration.getInt("TestModeAccountId");
            // Zero is treated as not set, so only a nonzero account id switches on test mode.
            if (testModeAccountId != 0) {
                aatKitConfiguration.setTestModeAccountId(testModeAccountId);
            }
        }

        if (jsonConfiguration.has("ShouldSkipRules")) {
            boolean shouldSkipRules = jsonConfiguration.getBoolean("ShouldSkipRules");
            aatKitConfiguration.setShouldSkipRules(shouldSkipRules);
        }

        if (jsonConfiguration.has("Platform")) {
            int platform = jsonConfiguration.getInt("Platform");
            // Only codes 0 and 1 map to a platform; any other integer leaves the configuration
            // unchanged without a log line.
            switch (platform) {
                case AndroidPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.ANDROID);
                    break;
                case HuaweiPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.HUAWEI);
                    break;

            }
        }

        // Every report the SDK sends is forwarded to the script as an onReportsSent event carrying
        // the report text as value.
        aatKitConfiguration.setReportsDelegate(new AATKitConfiguration.ReportsDelegate() {
            @Override
            public void onReportsSent(String report) {
                String eventName = "onReportsSent";
                log(eventName + " report: " + report);
                aatkitEvent(eventName, report);
            }
        });

        // The keys shared with reconfiguration are parsed last, by the same method
        // aatkitReconfigureUsingConfiguration uses.
        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
    }

    public void aatkitReconfigureUsingConfiguration(final String configuration) {
        // Applies a new JSON configuration to a running SDK on the UI thread without waiting for
        // the result.
        log("aatkitReconfigureUsingConfiguration");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonConfiguration = null;
                    try {
                        // A runtime configuration accepts only the keys handled by
                        // setRuntimeConfiguration; init-only keys such as AlternativeBundleId or
                        // TestModeAccountId in the string have no effect here.
                        AATKitRuntimeConfiguration aatKitConfiguration = new AATKitRuntimeConfiguration();
                        jsonConfiguration = new JSONObject(configuration);
                        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
                        AATKit.reconfigure(aatKitConfiguration);
                    } catch (JSONException e) {
                        // Parse errors are only logged; the SDK keeps its earlier configuration
                        // because reconfigure is never reached.
                        Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                    }
                }
            });
        }
    }

    private void setRuntimeConfiguration(AATKitAbstractConfiguration aatKitConfiguration, JSONObject jsonConfiguration) throws JSONException {
        // Applies the keys that init and reconfiguration share to either configuration type
        // through their common base class. Consent setup also fills this object's consent fields,
        // so the delegate answers change along with the configuration.
        if (jsonConfiguration.has("UseGeoLocation")) {
            boolean useGeoLocation = jsonConfiguration.getBoolean("UseGeoLocation");
            aatKitConfiguration.setUseGeoLocation(useGeoLocation);
        }

        if (jsonConfiguration.has("ConsentRequired")) {
            boolean consentRequired = jsonConfiguration.getBoolean("ConsentRequired");
            aatKitConfiguration.setConsentRequired(consentRequired);
        }

        if (jsonConfiguration.has("Consent")) {
            JSONObject consent = jsonConfiguration.getJSONObject("Consent");
            // Without a Type inside Consent, nothing about consent is changed, the stop set
            // included.
            if (consent.has("Type")) {
                int consentType = consent.getInt("Type");

                // Dispatches on the type code, e.g. 3 builds a SimpleConsent; an unknown code
                // builds nothing but still reaches the stop-set step below.
                switch (consentType) {
                    case ManagedConsentCMPGoogle:
                        createCMPGoogle(aatKitConfiguration, consent);
                        break;
                    case ManagedConsentCMPOgury:
                        createCMPOgury(aatKitConfiguration, consent);
                        break;
                    case ManagedConsentCMPSourcePoint:
                        createCMPSourcePoint(aatKitConfiguration, consent);
                        break;
                    case VendorConsent:
                        createVendorConsent(aatKitConfiguration, consent);
                        break;
                    case SimpleConsent:
                        createSimpleConsent(aatKitConfiguration, consent);
                        break;
                }

                // Runs after the consent is built, because the stop set is handed to the consent
                // object that has just become current.
                setNoConsentNetworkStopSetIfNeeded(consent);
            }
        }

        if (jsonConfiguration.has("AdNetworkOptions")) {
            JSONObject adNetworkOptionsRaw = jsonConfiguration.getJSONObject("AdNetworkOptions");
            // Options start empty and only the per-network options built by the helper below are
            // filled in before being set on the configuration.
            AATKitAdNetworkOptions aatKitAdNetworkOptions = new AATKitAdNetworkOptions();

            // Android specific
            setupAdMobOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
            aatKitConfiguration.setAdNetworkOptions(aatKitAdNetworkOptions);
        }
    }

    private static void setupAdMobOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions)
            throws JSONException {
        // Reads the one network option this bridge supports. If the sub-object exists,
        // InlineBannerMaxHeight is mandatory: getInt throws JSONException when it is missing,
        // aborting the rest of the configuration.
        Log.d("TAG ****", "setupAdMobOptions");

        if (!adNetworkOptionsRaw.has("AdMobOptions")) {
            Log.d("TAG ****", "!adNetworkOptionsRaw.has(\"AdMobOptions\")");
            return;
        }

        JSONObject optionsRaw = adNetworkOptionsRaw.getJSONObject("AdMobOptions");
        int inlineBannerMaxHeight = optionsRaw.getInt("InlineBannerMaxHeight");

        AdMobOptions adMobOptions = new AdMobOptions(inlineBannerMaxHeight);
        aatKitAdNetworkOptions.setAdMobOptions(adMobOptions);

        Log.d("TAG ****", "inlineBannerMaxHeight: " + inlineBannerMaxHeight);
    }

    private static void setupAppNexusOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions)
            throws JSONException {
        // Presence of the sub-object is all that matters; its contents are fetched but not read,
        // and a default options object is attached.
        if (!adNetworkOptionsRaw.has("AppNexusOptions")) return;

        adNetworkOptionsRaw.getJSONObject("AppNexusOptions");

        AppNexusOptions appNexusOptions = new AppNexusOptions();
        aatKitAdNetworkOptions.setAppNexusOptions(appNexusOptions);
    }

    private void createVendorConsent(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        // The consent is built with this object as delegate, so getConsentForNetwork and
        // getConsentForAddapptr answer from the fields the two steps below fill.
        this.consent = new VendorConsent(this);
        aatKitConfiguration.setConsent(this.consent);

        // Each key updates its field only when present, so an omitted key keeps the value from an
        // earlier configuration.
        if (consent.has("ConsentForAddapptr")) {
            setConsentForAddapptr(consent);
        }
        if (consent.has("VendorConsentObtainedNetworks")) {
            setObtainedNetworks(consent);
        }
    }

    private void setConsentForAddapptr(JSONObject consent) throws JSONException {
        // The integer goes through createNonIabConsent, e.g. 2 becomes WITHHELD and an unknown
        // code becomes UNKNOWN.
        int nonIabConsent = consent.getInt("ConsentForAddapptr");
        consentForAddapptr = createNonIabConsent(nonIabConsent);
    }

    private void setObtainedNetworks(JSONObject consent) throws JSONException {
        // Cleared first so each configuration replaces the list rather than adding to it. Each
        // integer indexes the enum, e.g. 11 maps to EMPTY; an index outside 0 to 29 throws
        // ArrayIndexOutOfBoundsException, not JSONException.
        vendorConsentObtainedNetworks.clear();
        JSONArray obtainedNetworksJson = consent.getJSONArray("VendorConsentObtainedNetworks");

        for (int i = 0; i < obtainedNetworksJson.length(); i++) {
            int networkIndex = obtainedNetworksJson.getInt(i);
            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
            AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
            vendorConsentObtainedNetworks.add(adNetwork);
        }
    }

    private void createCMPOgury(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {

        String assetKey;
        // A missing asset key is replaced by an empty string and handed to the CMP unchanged.
        if (consent.has("AssetKeyCMPOgury")){
            assetKey = consent.getString("AssetKeyCMPOgury");
        } else {
            assetKey = "";
        }

        CMP cmp = new CMPOgury(activity.getApplication(), assetKey);
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);

        this.managedConsent = new ManagedConsent(cmp, this.activity, this, showIfNeededSetting);
        // Both fields point to the same object: managedConsent serves show, edit and reload, while
        // consent is the one given to the configuration and the stop set.
        this.consent = this.managedConsent;
        aatKitConfiguration.setConsent(this.managedConsent);
    }

    private void createCMPGoogle(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        // This CMP takes only the Activity and reads no extra keys from the JSON.
        CMP cmp = new CMPGoogle(this.activity);
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);

        this.managedConsent = new ManagedConsent(cmp, this.activity, this, showIfNeededSetting);
        this.consent = this.managedConsent;
        aatKitConfiguration.setConsent(this.managedConsent);
    }

    private void createCMPSourcePoint(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        int sourcePointAccountId;
        // Missing ids default to -1 and missing names to empty strings; all four are passed to the
        // CMP as they are.
        if (consent.has("SourcePointAccountId")) {
            sourcePointAccountId = consent.getInt("SourcePointAccountId");
        } else {
            sourcePointAccountId = -1;
        }

        int sourcePointPropertyId;
        if (consent.has("SourcePointPropertyId")) {
            sourcePointPropertyId = consent.getInt("SourcePointPropertyId");
        } else {
            sourcePointPropertyId = -1;
        }

        String sourcePointPropertyName;
        if (consent.has("SourcePointPropertyName")) {
            sourcePointPropertyName = consent.getString("SourcePointPropertyName");
        } else {
            sourcePointPropertyName = "";
        }

        String sourcePointPMId;
        if (consent.has("SourcePointPMId")) {
            sourcePointPMId = consent.getString("SourcePointPMId");
        } else {
            sourcePointPMId = "";
        }

        CMP cmp = new CMPSourcePoint(this.activity, sourcePointAccountId, sourcePointPropertyId, sourcePointPropertyName, sourcePointPMId);
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);

        this.managedConsent = new ManagedConsent(cmp, this.activity, this, showIfNeededSetting);
        this.consent = this.managedConsent;
        aatKitConfiguration.setConsent(this.managedConsent);
    }

    @NonNull
    private static ManagedConsent.ShowIfNeededSetting getShowIfNeededSetting(JSONObject consent) throws JSONException {
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting;
        int showIfNeededSettingRaw;
        if (consent.has("ShowIfNeededSetting")) {
            showIfNeededSettingRaw = consent.getInt("ShowIfNeededSetting");
        } else {
            showIfNeededSettingRaw = -1; //Server side control
        }
        switch (showIfNeededSettingRaw) {
            case 0: {
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.ALWAYS;
                break;
            }
            case 1: {
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.NEVER;
                break;
            }
            default: {
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.SERVER_SIDE_CONTROL;
                break;
            }
        }
        return showIfNeededSetting;
    }

    private void createSimpleConsent(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        int nonIabConsent;
        // A missing NonIABConsent key defaults to code 1, so the consent starts UNKNOWN.
        if (consent.has("NonIABConsent")) {
            nonIabConsent = consent.getInt("NonIABConsent");
        } else {
            nonIabConsent = 1; // NonIABConsent.UNKNOWN
        }

        NonIABConsent actualNonIabConsent = createNonIabConsent(nonIabConsent);

        this.consent = new SimpleConsent(actualNonIabConsent);
        aatKitConfiguration.setConsent(this.consent);
    }

    private void setNoConsentNetworkStopSetIfNeeded(JSONObject consent) throws JSONException {
        // Applies only after a managed consent has been built at some point in this instance; the
        // set is then given to whatever consent is current.
        if (this.managedConsent != null && consent.has("NoConsentNetworkStopSet")) {
            JSONArray noConsentNetworkStopSetJSONArray = consent.getJSONArray("NoConsentNetworkStopSet");
            Set<AdNetwork> noConsentNetworkStopSet = new HashSet<>();

            for (int i = 0; i < noConsentNetworkStopSetJSONArray.length(); i++) {
                int networkIndex = noConsentNetworkStopSetJSONArray.getInt(i);
                // Same index rule as setObtainedNetworks: a number outside 0 to 29 throws
                // ArrayIndexOutOfBoundsException.
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                noConsentNetworkStopSet.add(adNetwork);
            }

            // An empty array changes nothing, so a stop set cannot be cleared by sending [] from
            // the script.
            if (!noConsentNetworkStopSet.isEmpty() && this.consent != null) {
                this.consent.setNoConsentNetworkStopSet(noConsentNetworkStopSet);
            }
        }
    }

    @NonNull
    private NonIABConsent createNonIabConsent(int nonIabConsent) {
        NonIABConsent actualNonIabConsent = NonIABConsent.UNKNOWN;
        switch (nonIabConsent) {
            case 0:
                actualNonIabConsent = NonIABConsent.OBTAINED;
                break;
            case 1:
                actualNonIabConsent = NonIABConsent.UNKNOWN;
                break;
            case 2:
                actualNonIabConsent = NonIABConsent.WITHHELD;
                break;
        }
        return actualNonIabConsent;
    }

    //
    //  C# CALLS -> startup
    //

    public void aatkitSetDebugEnabled() {
        // Only this bridge's logging is switched on; the SDK's own verbose output depends on the
        // system property named in the message.
        if (isActivity()) {
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
            debugLog = true;
        }
    }

    public void aatkitSetDebugShakeEnabled(final boolean enabled) {
        // Toggles the SDK's debug screen on the UI thread; it needs a finished init like most SDK
        // calls here.
        log("setDebugShakeEnabled = " + enabled);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        AATKit.enableDebugScreen();
                    } else {
                        AATKit.disableDebugScreen();
                    }
                }
            });
        }
    }

    public String aatkitGetVersion() {
        log("getVersion");
        // Combines both versions in one string, e.g. "3.4.0 (internal " followed by the SDK
        // version and a closing parenthesis.
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    public String aatkitGetDebugInfo() {
        log("getDebugInfo");
        // Runs on the calling thread and skips the initialization check, returning whatever the
        // SDK reports.
        return AATKit.getDebugInfo();
    }

    public void aatkitSetIsChildDirected(boolean isChildDirected) {
        // Needs only an Activity, not init, and runs on the calling thread.
        log("setIsChildDirected = " + isChildDirected);
        if (isActivity()) {
            AATKit.setIsChildDirected(isChildDirected);
        }
    }

    public boolean aatkitIsNetworkEnabled(final int network) {
        // Blocks until the UI thread answers; the int is an enum index, so the script's numbering
        // must match AATKitAdNetwork.
        if (isActivity() && isAATKit()) {

            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // An index outside 0 to 29 throws inside the task, comes back as an
                    // ExecutionException, is logged, and the method returns false.
                    AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                    AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);

                    boolean value = AATKit.isNetworkEnabled(adNetwork);
                    log("isNetworkEnabled" + network + " = " + value);

                    return value;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "isNetworkEnabled call error!", t);
            }
        }
        return false;
    }

    public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
        // Fire-and-forget counterpart of aatkitIsNetworkEnabled; a bad index throws on the UI
        // thread with no catch here.
        log("setNetworkEnabled " + network);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                    AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                    AATKit.setNetworkEnabled(adNetwork, enabled);
                }
            });
        }
    }

    //
    //  C# CALLS -> Placements
    //

    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        // Creates a placement on the UI thread and returns its size in pixels as "WxH", e.g.
        // "640x106" for a 320x53 banner at density 2. Returns null if the Activity or init is
        // missing or the task throws.
        log("createPlacement: " + placementName + " - " + placementSize);

        if (isActivity() && isAATKit()) {
            FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Stays "0x0" for multi-size placements and unknown codes, which set no size.
                    String sizeToReturn = "0x0";

                    switch (placementSize) {
                        case Banner300x250:
                            // Fixed banner sizes are given in dp and converted with the current
                            // density; these placements are also attached to the view at once
                            // through setupPlacement.
                            sizeToReturn = getSizeInPixels(300, 250);
                            createBannerPlacement(placementName, BannerPlacementSize.Banner300x250);
                            break;
                        case BannerAuto:
                            sizeToReturn = createBannerAutoPlacement(placementName);
                            break;
                        case Banner320x53:
                            sizeToReturn = getSizeInPixels(320, 53);
                            createBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
                            break;
                        case Banner768x90:
                            sizeToReturn = getSizeInPixels(768, 90);
                            createBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
                            break;
                        case Banner320x50:
                            sizeToReturn = getSizeInPixels(320, 53);
                            createBannerPlacement(placementName, BannerPlacementSize.Banner320x50);
                            break;
                        case Fullscreen:
                            // Fullscreen and rewarded placements report the whole display size and
                            // are stored without being added to any view.
                            sizeToReturn = getDisplaySizeInPixels();
                            FullscreenPlacement f = AATKit.createFullscreenPlacement(placementName);
                            f.setStatisticsListener(createStatisticsListener(placementName));
                            f.setListener(createListener(placementName));
                            fullscreenPlacements.put(placementName, f);
                            break;
                        case MultiSizeBanner:
                            // Multi-size placements get listeners but no view here; their layout
                            // appears in loadedMultiSizeBanners only once loaded.
                            MultiSizeBannerPlacement mbp = AATKit.createMultiSizeBannerPlacement(placementName);
                            mbp.setListener(createListener(placementName));
                            mbp.setStatisticsListener(createStatisticsListener(placementName));
                            multiSizePlacements.put(placementName, mbp);
                            break;
                        case Rewarded:
                            sizeToReturn = getDisplaySizeInPixels();
                            RewardedVideoPlacement r = AATKit.createRewardedVideoPlacement(placementName);
                            r.setStatisticsListener(createStatisticsListener(placementName));
                            r.setListener(createListener(placementName));
                            rewardedVideoPlacements.put(placementName, r);
                            break;
                        default:
                            // An unsupported code only logs; the caller still receives "0x0", not
                            // null.
                            Log.e(TAG, "createPlacement call error. Placement size: " + placementSize + " is not supported.");
                            break;
                    }
                    log("placement size: " + sizeToReturn);

                    return sizeToReturn;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "createPlacement call error!", t);
            }
        }
        return null;
    }

    /**
     * Creates a sticky banner of the given size and registers, wires and attaches it through
     * setupPlacement.
     */
    @Nullable
    private void createBannerPlacement(String placementName, BannerPlacementSize bannerPlacementSize) {
        StickyBannerPlacement sbp = AATKit.createStickyBannerPlacement(placementName, bannerPlacementSize);
        setupPlacement(placementName, sbp);
    }

    @NonNull
    private String createBannerAutoPlacement(String placementName) {
        String sizeToReturn;
        if (AATKit.isTablet(activity)) {
            int placementSize = determinePlacementSizeForTablet();
            if (placementSize == Banner768x90) {
                sizeToReturn = getSizeInPixels(768, 90);
                StickyBannerPlacement sbp = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
                setupPlacement(placementName, sbp);
            } else { // == Banner320x53
                sizeToReturn = getSizeInPixels(320, 53);
                StickyBannerPlacement sbp = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
                setupPlacement(placementName, sbp);
            }
        } else {
            sizeToReturn = getSizeInPixels(320, 53);
            StickyBannerPlacement sbp = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
            setupPlacement(placementName, sbp);
        }
        return sizeToReturn;
    }

    private void setupPlacement(String placementName, StickyBannerPlacement sbp) {
        // The map entry is written first, then both listeners, then the view is attached, so the
        // placement can be found by name as soon as its view exists.
        bannerPlacements.put(placementName, sbp);
        sbp.setListener(createListener(placementName));
        sbp.setStatisticsListener(createStatisticsListener(placementName));
        addPlacementToView(sbp);
    }

    private int determinePlacementSizeForTablet() {
        int placementSize;
        // Orientation is read once at creation; later rotation does not change the size chosen for
        // the placement.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizeLandscape(activity));
        } else {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizePortrait(activity));
        }
        return placementSize;
    }

    private int detectMaxBannerSize(BannerPlacementSize bannerPlacementSize) {
        int placementSize;
        // Any size the SDK returns other than 768x90 is treated as the 320x53 code.
        if (bannerPlacementSize == BannerPlacementSize.Banner768x90) {
            placementSize = Banner768x90;
        } else { // == Banner320x53
            placementSize = Banner320x53;
        }
        return placementSize;
    }

    /**
     * Builds the per-placement statistics listener. Counters without a network send the placement
     * name as event value; counters with a network send JSON such as
     * {"PlacementName":"p","AdNetwork":11}, where the number is the enum index or -1 for an
     * unmapped network.
     */
    @NonNull
    private AATKit.StatisticsListener createStatisticsListener(final String placementName) {

        return new AATKit.StatisticsListener() {
            private void triggerEvent(final String eventName) {
                log(eventName + " placementName: " + placementName);
                aatkitEvent(eventName, placementName);
            }

            private void triggerEvent(final String eventName, AdNetwork adNetwork) {
                log(eventName + " placementName: " + placementName + " adNetwork: " + adNetwork);

                try {
                    // JSON errors are only logged, so a failed event is dropped rather than sent
                    // half-built.
                    JSONObject data = createData(adNetwork);
                    aatkitEvent(eventName, data.toString());
                } catch (JSONException e) {
                    log(eventName + " error: " + e.getMessage());
                }
            }

            @NonNull
            private JSONObject createData(AdNetwork adNetwork) throws JSONException {
                JSONObject data = new JSONObject();
                data.put("PlacementName", placementName);
                AATKitAdNetwork actualAdNetwork = getAATKitAdNetworkFor(adNetwork);
                // -1 marks a network that has no case in getAATKitAdNetworkFor, so the script can
                // still receive the event.
                data.put("AdNetwork", actualAdNetwork != null ? actualAdNetwork.index : -1);
                return data;
            }

            @Override
            public void countedMediationCycle(Placement placement) {
                triggerEvent("countedMediationCycle");
            }

            @Override
            public void countedAdSpace(Placement placement) {
                triggerEvent("countedAdSpace");
            }

            @Override
            public void countedRequest(Placement placement, final AdNetwork adNetwork) {
                triggerEvent("countedRequest", adNetwork);
            }

            @Override
            public void countedResponse(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedResponse", adNetwork);
            }

            @Override
            public void countedImpression(Placement placement, final AdNetwork adNetwork) {
                triggerEvent("countedImpression", adNetwork);
            }

            @Override
            public void countedVimpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedVimpression", adNetwork);
            }

            @Override
            public void countedDirectDealImpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedDirectDealImpression", adNetwork);

            }

            @Override
            public void countedClick(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedClick", adNetwork);
            }

            @Override
            public void countedNimpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedNimpression", adNetwork);
            }
        };
    }

    public void aatkitSetImpressionListener(final String placementName) {
        log("setImpressionListener: " + placementName);
        // Unlike most lookups here, the checks are independent ifs, so every map holding the name
        // gets its own impression listener.
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        sbp.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        mbp.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (fullscreenPlacements.get(placementName) != null) {
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        f.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        app.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        r.setImpressionListener(createImpressionListener(placementName));
                    }
                }
            });
        }
    }

    @NonNull
    private ImpressionListener createImpressionListener(final String placementName) {
        return new ImpressionListener() {
            @Override
            public void didCountImpression(Placement placement, AATKitImpression aatKitImpression) {
                // Only JSONException is caught; any other exception from reading the impression is
                // not handled here.
                try {
                    JSONObject data = createData(placementName, aatKitImpression);
                    aatkitEvent("didCountImpression", data.toString());
                } catch (JSONException e) {
                    log("didCountImpression error: " + e.getMessage());
                }
            }

            @NonNull
            private JSONObject createData(String placementName, AATKitImpression aatKitImpression) throws JSONException {
                JSONObject data = new JSONObject();
                data.put("PlacementName", placementName);
                // A null banner size is sent as an empty string so the key is always present.
                data.put("BannerSize", aatKitImpression.getBannerSize() != null ? aatKitImpression.getBannerSize() : "");
                data.put("MediationTypeName", aatKitImpression.getMediationTypeName());
                data.put("MediationType", aatKitImpression.getMediationType().name());
                data.put("AdNetworkName", aatKitImpression.getAdNetworkName());
                data.put("NetworkKey", aatKitImpression.getNetworkKey());
                AATKitAdNetwork actualAdNetwork = getAATKitAdNetworkFor(aatKitImpression.getAdNetwork());
                // Same network index rule as the statistics listener: -1 for a network without a
                // case.
                data.put("AdNetwork", actualAdNetwork != null ? actualAdNetwork.index : -1);
                data.put("Price", aatKitImpression.getPrice());
                data.put("CurrencyCode", aatKitImpression.getCurrencyCode());
                data.put("Precision", aatKitImpression.getPrecision().name());
                return data;
            }
        };
    }

    private void addPlacementToView(StickyBannerPlacement placement) {
        // Passes the banner's view to the View overload, which ignores a null view and one already
        // attached.
        View placementView = placement.getPlacementView();
        addPlacementToView(placementView);
    }

    private String getSizeInPixels(int widthInDp, int heightInDp) {
        // Multiplies dp by the display density and rounds each side. Example: 320x53 at density
        // 1.5 gives 480 and 79.5, rounded to "480x80".
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        int widthInPixels = Math.round(widthInDp * density);
        int heightInPixels = Math.round(heightInDp * density);
        return widthInPixels + "x" + heightInPixels;
    }

    private String getDisplaySizeInPixels() {
        // Uses getMetrics rather than the real-size calls of getDeviceScreenDiagonal, so the
        // result is the size metrics report for the app window, e.g. "1080x1920".
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int widthInPixels = metrics.widthPixels;
        int heightInPixels = metrics.heightPixels;

        return widthInPixels + "x" + heightInPixels;
    }

    private void addPlacementToView(View placementView) {
        if (placementView != null) {
            // A view that already has a parent would make addView throw IllegalStateException, so
            // attached views are left where they are.
            if (placementView.getParent() == null) { //Placement isn't added
                FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                // Added to the content FrameLayout with whatever layout params the view already
                // carries, so an earlier alignment or position is kept.
                mainLayout.addView(placementView);
            }
        }
    }

    public void aatkitCreateAppOpenAdPlacement(final String placementName) {
        // App-open placements are only created and stored: no listener, statistics listener or
        // view is attached here.
        log("aatkitCreateAppOpenAdPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppOpenAdPlacement app = AATKit.createAppOpenAdPlacement(placementName);

                    appOpenAdPlacements.put(placementName, app);
                }
            });
        }
    }

    public void aatkitAddPlacementToView(final String placementName) {
        // Re-attaches a sticky banner or a loaded multi-size layout, then restarts reloading when
        // its flag is true.
        log("addPlacementToView: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        addPlacementToView(sbp.getPlacementView());
                    } else if (loadedMultiSizeBanners.get(placementName) != null) {
                        View bannerPlacementLayout = loadedMultiSizeBanners.get(placementName);
                        addPlacementToView(bannerPlacementLayout);
                    }

                    // The null check is required because get() on a name without a flag returns
                    // null, and unboxing it would throw.
                    if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                        startPlacementAutoReload(placementName);
                    }
                }
            });
        }
    }

    public void aatkitRemovePlacementFromView(final String placementName) {
        // Detaches the view and stops reloading, but leaves the flag set, so a later add or resume
        // restarts reloading.
        log("removePlacementFromView: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        View placementView = sbp.getPlacementView();
                        mainLayout.removeView(placementView);
                    } else if (loadedMultiSizeBanners.get(placementName) != null) {
                        View bannerPlacementLayout = loadedMultiSizeBanners.get(placementName);
                        mainLayout.removeView(bannerPlacementLayout);
                    }

                    if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                        stopPlacementAutoReload(placementName);
                    }
                }
            });
        }
    }

    public void aatkitStartPlacementAutoReload(final String placementName) {
        // The flag is recorded only when a placement with this name exists, so unknown names never
        // enter the lifecycle restarts.
        log("startPlacementAutoReload: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean startedSuccessfully = startPlacementAutoReload(placementName);
                    if (startedSuccessfully) {
                        placementsAutoreload.put(placementName, true);
                    }
                }
            });
        }
    }

    public void aatkitStopPlacementAutoReload(final String placementName) {
        // Setting the flag to false rather than removing it keeps pause and resume from touching
        // this placement again.
        log("stopPlacementAutoReload: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean stoppedSuccessfully = stopPlacementAutoReload(placementName);
                    if (stoppedSuccessfully) {
                        placementsAutoreload.put(placementName, false);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the name was found in any map and its reload was started; callers use this
     * to decide whether to record the flag.
     */
    private boolean startPlacementAutoReload(String placementName) {
        boolean startedSuccessfully = false;
        if (bannerPlacements.get(placementName) != null){
            StickyBannerPlacement sbp = bannerPlacements.get(placementName);
            sbp.startAutoReload();
            startedSuccessfully = true;
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
            mbp.startAutoReload();
            startedSuccessfully = true;
        } else if (fullscreenPlacements.get(placementName) != null){
            FullscreenPlacement f = fullscreenPlacements.get(placementName);
            f.startAutoReload();
            startedSuccessfully = true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
            app.startAutoReload();
            startedSuccessfully = true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
            r.startAutoReload();
            startedSuccessfully = true;
        }
        return startedSuccessfully;
    }

    /**
     * Mirror of startPlacementAutoReload; the boxed Boolean it returns is unboxed directly by the
     * caller and is never null.
     */
    private Boolean stopPlacementAutoReload(String placementName) {
        boolean stoppedSuccessfully = false;
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement sbp = bannerPlacements.get(placementName);
            sbp.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
            mbp.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (fullscreenPlacements.get(placementName) != null){
            FullscreenPlacement f = fullscreenPlacements.get(placementName);
            f.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
            app.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
            r.stopAutoReload();
            stoppedSuccessfully = true;
        }
        return stoppedSuccessfully;
    }

    /**
     * Returns the SDK's reload result for the first map holding the name, false for an unknown
     * name, a missing init or an exception in the task.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        return sbp.reload();
                    } else if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        return mbp.reload();
                    } else if (fullscreenPlacements.get(placementName) != null){
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        return f.reload();
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        return app.reload();
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        return r.reload();
                    }
                    return false;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "reloadPlacement call error!", t);
            }
        }
        return false;
    }

    /**
     * Only sticky and multi-size banners receive the forced argument; fullscreen, app-open and
     * rewarded placements go through their plain reload().
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        return sbp.reload(forced);
                    } else if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        return mbp.reload(forced);
                    } else if (fullscreenPlacements.get(placementName) != null){
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        return f.reload();
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        return app.reload();
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        return r.reload();
                    }
                    return false;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "reloadPlacementForced call error!", t);
            }
        }
        return false;
    }

    public boolean aatkitHasAdForPlacement(final String placementName) {
        // Asks the first map holding the name whether an ad is ready, blocking on the UI thread;
        // unknown names answer false.
        log("hasAdForPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        return sbp.hasAd();
                    } else if(multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        return mbp.hasAd();
                    } else if (fullscreenPlacements.get(placementName) != null){
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        return f.hasAd();
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        return app.hasAd();
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        return r.hasAd();
                    }
                    return false;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "hasAdForPlacement call error!", t);
            }
        }
        return false;
    }

    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        // Only banner placements accept an interval start; the autoreload flag is not recorded, so
        // pause and resume do not restart reloading started this way.
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);

        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        sbp.startAutoReload(seconds);
                    } else if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        mbp.startAutoReload(seconds);
                    }
                }
            });
        }
    }

    public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
        // Aligns a sticky banner without offset; multi-size placements have their own alignment
        // methods.
        log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignBanner(placementName, bannerAlignment, 0, 0);
                }
            });
        }
    }

    public void aatkitSetPlacementAutoreloadInterval(final String placementName, final int interval) {
        // Only sticky and multi-size banners take an interval; other names are ignored without a
        // log line.
        log("aatkitSetPlacementAutoreloadInterval: " + placementName + " interval: " + interval);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        sbp.setAutoreloadInterval(interval);
                    } else if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        mbp.setAutoreloadInterval(interval);
                    }
                }
            });
        }
    }

    public void aatkitMuteVideoAds(final boolean muted) {
        // Mutes or unmutes video ads for the whole SDK, not per placement.
        log("aatkitMuteVideoAds: " + muted);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.muteVideoAds(muted);
                }
            });
        }
    }

    public void aatkitSetPlacementAlignmentWithOffsetInPixels(final String placementName, final int bannerAlignment,
                                                              final int x, final int y) {
        // Same path as aatkitSetPlacementAlignmentWithOffset: both pass x and y on as layout
        // margins, which are in pixels.
        log("aatkitSetPlacementAlignmentWithOffsetInPixels: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignBanner(placementName, bannerAlignment, x, y);
                }
            });
        }
    }

    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int bannerAlignment,
                                                      final int x, final int y) {
        // Offsets go straight into layout margins through setOffsetForLayoutParams, with no
        // density conversion.
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignBanner(placementName, bannerAlignment, x, y);
                }
            });
        }
    }

    private void alignBanner(String placementName, int bannerAlignment, int x, int y) {
        // Only sticky banners are handled; for other names the view stays null and nothing
        // happens.
        View placementView = null;

        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement sbp = bannerPlacements.get(placementName);
            placementView = sbp.getPlacementView();
        }

        if (placementView != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
            setOffsetForLayoutParams(layoutParams, x, y);
            // Fresh params replace the old ones, so an earlier position or offset is dropped.
            placementView.setLayoutParams(layoutParams);
        }
    }

    public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
        // Works only once the multi-size banner has loaded; before that the banner lookup is null
        // and the call does nothing. The map checks run on the calling thread, the layout change
        // on the UI thread.
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + multiSizeAlignment);
        if (multiSizePlacements.get(placementName) != null) {
            final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementName);
            if (isActivity() && isAATKit() && multiSizeBanner != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, 0, 0);
                    }
                });
            }
        }
    }

    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName, final int multiSizeAlignment,
                                                      final int x, final int y) {
        // Same as aatkitSetMultiSizeAlignment with the offsets turned into margins by
        // setOffsetForLayoutParams.
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + multiSizeAlignment + " - " + x + " - " + y);
        if (multiSizePlacements.get(placementName) != null) {
            final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementName);
            if (isActivity() && isAATKit() && multiSizeBanner != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, x, y);
                    }
                });
            }
        }
    }

    private void alignMultiSizeBanner(BannerPlacementLayout multiSizeBanner, String placement, int multiSizeAlignment, int x, int y) {
        if (multiSizePlacements.get(placement) != null) {

            // New params are built, applied and stored, replacing any earlier object in
            // multiSizeLayoutParams.
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(multiSizeAlignment);
            setOffsetForLayoutParams(layoutParams, x, y);
            multiSizeBanner.setLayoutParams(layoutParams);

            multiSizeLayoutParams.put(placement, layoutParams);
        }
    }

    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, int x, int y) {
        // The sign picks the edge: positive values become left or top margins, negative ones right
        // or bottom margins of the absolute size, and zero sets nothing. Example: x = -20, y = 15
        // gives rightMargin 20 and topMargin 15.
        if (x > 0) {
            layoutParams.leftMargin = x;
        } else if (x < 0) {
            layoutParams.rightMargin = -x;
        }

        if (y > 0) {
            layoutParams.topMargin = y;
        } else if (y < 0) {
            layoutParams.bottomMargin = -y;
        }
    }

    @NonNull
    private FrameLayout.LayoutParams switchLayoutParams(int bannerAlignment) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (bannerAlignment) {
            case TopLeft:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TopCenter:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case TopRight:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BottomLeft:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BottomCenter:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case BottomRight:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return layoutParams;
    }

    public void aatkitSetPlacementPositionInPixels(final String placementName, final int posX, final int posY) {
        // Anchors the banner to the bottom-left corner: posX is the distance from the left edge
        // and posY the distance up from the bottom, both in pixels.
        log("setPlacementPositionInPixels: " + placementName + " - " + posX + "x" + posY);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        View placementView = sbp.getPlacementView();

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        layoutParams.leftMargin = posX;
                        layoutParams.bottomMargin = posY;

                        placementView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
        // Same as the in-pixels variant but anchored top-left, with posY measured down from the
        // top; margins are pixels here too.
        log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        View placementView = sbp.getPlacementView();

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.leftMargin = posX;
                        layoutParams.topMargin = posY;

                        placementView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
        // Reuses the stored params when present, so margins from an earlier alignment remain.
        // Example: BottomRight with offset (-10, -20) stores rightMargin 10 and bottomMargin 20; a
        // later position (5, 5) switches gravity to top-left and sets left and top to 5 while
        // those right and bottom margins stay.
        log("aatkitSetMultiSizePosition: " + posX + "x" + posY);

        final boolean containsPlacement = multiSizePlacements.containsKey(placementName);
        if (isActivity() && isAATKit() && containsPlacement) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (multiSizePlacements.get(placementName) != null) {
                        FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementName);

                        if (layoutParams == null) {
                            layoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Stored even when the banner has not loaded yet, so the params are
                            // kept for this name.
                            multiSizeLayoutParams.put(placementName, layoutParams);
                        }

                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.leftMargin = posX;
                        layoutParams.topMargin = posY;

                        BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementName);
                        if (multiSizeBanner != null) {
                            multiSizeBanner.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
        }
    }

    public boolean aatkitShowPlacement(final String placementName) {
        // Only fullscreen, rewarded and app-open placements can be shown this way; banner names,
        // unknown names and errors all return false.
        log("showPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (fullscreenPlacements.get(placementName) != null) {
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        return f.show();
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        return r.show();
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        return app.show();
                    }

                    return false;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "showPlacement call error!", t);
            }
        }
        return false;
    }

    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        // Checks the same three placement kinds as aatkitShowPlacement; banners always answer
        // false here.
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (fullscreenPlacements.get(placementName) != null) {
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        return f.isFrequencyCapReached();
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        return r.isFrequencyCapReached();
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        return app.isFrequencyCapReached();
                    }

                    return false;
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", t);
            }
        }
        return false;
    }

    public boolean aatkitShowConsentDialogIfNeeded() {
        // Shows the pending or configured managed consent on the UI thread and returns whether one
        // existed.
        log("showConsentDialogIfNeeded");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = this.activity;
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return aatKitActivity.showConsentDialogIfNeeded(currentActivity);
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "showConsentDialogIfNeeded call error!", t);
            }
        }
        return false;
    }

    public void aatkitEditConsentDialog() {
        // Opens the managed consent editor on the UI thread; without a managed consent the call
        // has no effect.
        log("aatkitEditConsentDialog");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = this.activity;
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aatKitActivity.editConsentDialog(currentActivity);
                }
            });
        }
    }

    public void aatkitReloadConsent() {
        // Reloads the managed consent on the UI thread; vendor and simple consent are not
        // affected.
        log("aatkitReloadConsent");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = this.activity;

        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aatKitActivity.reloadConsent(currentActivity);
                }
            });
        }
    }

    public boolean aatkitIsConsentOptIn() {
        // Returns the SDK's opt-in answer, or false when init is missing or the call throws.
        log("aatkitIsConsentOptIn");
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.isConsentOptIn();
                }
            });
            activity.runOnUiThread(futureResult);
            try {
                return futureResult.get();
            } catch (Exception e) {
                e.printStackTrace();

                Throwable t = e.getCause();
                Log.e(TAG, "aatkitIsConsentOptIn call error!", t);
            }
        }
        return false;
    }

    public void aatkitAddAdNetworkForKeywordTargeting(int network) {
        // Runs on the calling thread without Activity or init checks; an index outside 0 to 29
        // throws ArrayIndexOutOfBoundsException to the caller.
        log("aatkitAddAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];
        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    public void aatkitRemoveAdNetworkForKeywordTargeting(int network) {
        // Same index handling as the add method, removing the network from keyword targeting
        // instead.
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];
        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    private AdNetwork getAdNetworkFor(AATKitAdNetwork aatKitAdNetwork) {
        // Translates the bridge enum to the SDK enum by name; each of the thirty constants has its
        // own case.
        AdNetwork adNetwork = null;

        switch (aatKitAdNetwork) {
            case INMOBI:
                adNetwork = AdNetwork.INMOBI;
                break;
            case ADMOB:
                adNetwork = AdNetwork.ADMOB;
                break;
            case RTB2:
                adNetwork = AdNetwork.RTB2;
                break;
            case EMPTY:
                adNetwork = AdNetwork.EMPTY;
                break;
            case APPLOVIN:
                adNetwork = AdNetwork.APPLOVIN;
                break;
            case SMARTAD:
                adNetwork = AdNetwork.SMARTAD;
                break;
            case SMARTADSERVERDIRECT:
                adNetwork = AdNetwork.SMARTADSERVERDIRECT;
                break;
            case DFP:
                adNetwork = AdNetwork.DFP;
                break;
            case SMAATO:
                adNetwork = AdNetwork.SMAATO;
                break;
            case FACEBOOK:
                adNetwork = AdNetwork.FACEBOOK;
                break;
            case UNITY:
                adNetwork = AdNetwork.UNITY;
                break;
            case ADCOLONY:
                adNetwork = AdNetwork.ADCOLONY;
                break;
            case APPNEXUS:
                adNetwork = AdNetwork.APPNEXUS;
                break;
            case OGURY:
                adNetwork = AdNetwork.OGURY;
                break;
            case AMAZONHB:
                adNetwork = AdNetwork.AMAZONHB;
                break;
            case TEADS:
                adNetwork = AdNetwork.TEADS;
                break;
            case CRITEOSDK:
                adNetwork = AdNetwork.CRITEOSDK;
                break;
            case HUAWEI:
                adNetwork = AdNetwork.HUAWEI;
                break;
            case PUBNATIVE:
                adNetwork = AdNetwork.PUBNATIVE;
                break;
            case BLUESTACK:
                adNetwork = AdNetwork.BLUESTACK;
                break;
            case FEEDAD:
                adNetwork = AdNetwork.FEEDAD;
                break;
            case YOC:
                adNetwork = AdNetwork.YOC;
                break;
            case DFPDIRECT:
                adNetwork = AdNetwork.DFPDIRECT;
                break;
            case APPLOVINMAX:
                adNetwork = AdNetwork.APPLOVINMAX;
                break;
            case IRONSOURCE:
                adNetwork = AdNetwork.IRONSOURCE;
                break;
            case VUNGLE2:
                adNetwork = AdNetwork.VUNGLE2;
                break;
            case MINTEGRAL:
                adNetwork = AdNetwork.MINTEGRAL;
                break;
            case GRAVITERTB:
                adNetwork = AdNetwork.GRAVITERTB;
                break;
            case KIDOZ:
                adNetwork = AdNetwork.KIDOZ;
                break;
            case TAPPX:
                adNetwork = AdNetwork.TAPPX;
                break;
            default:
                log("This network does not exist or it's not supported!");
                break;
        }
        return adNetwork;
    }

    private AATKitAdNetwork getAATKitAdNetworkFor(AdNetwork adNetwork) {
        // Reverse translation of getAdNetworkFor; an SDK network without a case here yields null,
        // which the JSON builders send as -1.
        AATKitAdNetwork aatKitAdNetwork = null;

        switch (adNetwork) {
            case INMOBI:
                aatKitAdNetwork = AATKitAdNetwork.INMOBI;
                break;
            case ADMOB:
                aatKitAdNetwork = AATKitAdNetwork.ADMOB;
                break;
            case RTB2:
                aatKitAdNetwork = AATKitAdNetwork.RTB2;
                break;
            case EMPTY:
                aatKitAdNetwork = AATKitAdNetwork.EMPTY;
                break;
            case APPLOVIN:
                aatKitAdNetwork = AATKitAdNetwork.APPLOVIN;
                break;
            case SMARTAD:
                aatKitAdNetwork = AATKitAdNetwork.SMARTAD;
                break;
            case SMARTADSERVERDIRECT:
                aatKitAdNetwork = AATKitAdNetwork.SMARTADSERVERDIRECT;
                break;
            case DFP:
                aatKitAdNetwork = AATKitAdNetwork.DFP;
                break;
            case SMAATO:
                aatKitAdNetwork = AATKitAdNetwork.SMAATO;
                break;
            case FACEBOOK:
                aatKitAdNetwork = AATKitAdNetwork.FACEBOOK;
                break;
            case UNITY:
                aatKitAdNetwork = AATKitAdNetwork.UNITY;
                break;
            case ADCOLONY:
                aatKitAdNetwork = AATKitAdNetwork.ADCOLONY;
                break;
            case APPNEXUS:
                aatKitAdNetwork = AATKitAdNetwork.APPNEXUS;
                break;
            case OGURY:
                aatKitAdNetwork = AATKitAdNetwork.OGURY;
                break;
            case AMAZONHB:
                aatKitAdNetwork = AATKitAdNetwork.AMAZONHB;
                break;
            case TEADS:
                aatKitAdNetwork = AATKitAdNetwork.TEADS;
                break;
            case CRITEOSDK:
                aatKitAdNetwork = AATKitAdNetwork.CRITEOSDK;
                break;
            case HUAWEI:
                aatKitAdNetwork = AATKitAdNetwork.HUAWEI;
                break;
            case PUBNATIVE:
                aatKitAdNetwork = AATKitAdNetwork.PUBNATIVE;
                break;
            case BLUESTACK:
                aatKitAdNetwork = AATKitAdNetwork.BLUESTACK;
                break;
            case FEEDAD:
                aatKitAdNetwork = AATKitAdNetwork.FEEDAD;
                break;
            case YOC:
                aatKitAdNetwork = AATKitAdNetwork.YOC;
                break;
            case DFPDIRECT:
                aatKitAdNetwork = AATKitAdNetwork.DFPDIRECT;
                break;
            case APPLOVINMAX:
                aatKitAdNetwork = AATKitAdNetwork.APPLOVINMAX;
                break;
            case IRONSOURCE:
                aatKitAdNetwork = AATKitAdNetwork.IRONSOURCE;
                break;
            case VUNGLE2:
                aatKitAdNetwork = AATKitAdNetwork.VUNGLE2;
                break;
            case MINTEGRAL:
                aatKitAdNetwork = AATKitAdNetwork.MINTEGRAL;
                break;
            case GRAVITERTB:
                aatKitAdNetwork = AATKitAdNetwork.GRAVITERTB;
                break;
            case KIDOZ:
                aatKitAdNetwork = AATKitAdNetwork.KIDOZ;
                break;
            case TAPPX:
                aatKitAdNetwork = AATKitAdNetwork.TAPPX;
                break;
            default:
                log("This network does not exist or it's not supported!");
                break;
        }
        return aatKitAdNetwork;
    }

    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> info) {
        // Runs on the calling thread without init checks and sets targeting on the first map
        // holding the name; an unknown name changes nothing.
        log("aatkitSetTargetingInfo: " + placementName);
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement sticky = bannerPlacements.get(placementName);
            sticky.setTargetingInfo(info);
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement multi = multiSizePlacements.get(placementName);
            multi.setTargetingInfo(info);
        } else if (fullscreenPlacements.get(placementName) != null) {
            FullscreenPlacement f = fullscreenPlacements.get(placementName);
            f.setTargetingInfo(info);
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
            app.setTargetingInfo(info);
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
            r.setTargetingInfo(info);
        }
    }

    public void aatkitSetTargetingInfo(HashMap<String, List<String>> info) {
        // App-wide targeting, passed straight to the SDK on the calling thread.
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(info);
    }

    public void aatkitSetContentTargetingUrl(final String url) {
        // App-wide content URL, applied on the UI thread after the usual checks.
        log("aatkitSetContentTargetingUrl");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.setContentTargetingUrl(url);
                }
            });
        }
    }

    public void aatkitSetContentTargetingUrl(final String placementName, final String url) {
        // Per-placement variant: the first map holding the name gets the URL, and an unknown name
        // is only logged.
        log("aatkitSetContentTargetingUrl");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement sbp = bannerPlacements.get(placementName);
                        sbp.setContentTargetingUrl(url);
                    } else if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement mbp = multiSizePlacements.get(placementName);
                        mbp.setContentTargetingUrl(url);
                    } else if (fullscreenPlacements.get(placementName) != null) {
                        FullscreenPlacement f = fullscreenPlacements.get(placementName);
                        f.setContentTargetingUrl(url);
                    } else if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement app = appOpenAdPlacements.get(placementName);
                        app.setContentTargetingUrl(url);
                    } else if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement r = rewardedVideoPlacements.get(placementName);
                        r.setContentTargetingUrl(url);
                    } else {
                        log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
                    }
                }
            });
        }
    }

    public void aatkitSetPlacementContentGravity(final String placementName, final int gravity) {
        // Runs on the calling thread and affects sticky banners only. The code is translated
        // first, e.g. 2 becomes Gravity.CENTER, while an unknown code becomes -1 and the call is
        // skipped.
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        int gravityForAATKitMethod = getGravityFor(gravity);
        if (bannerPlacements.get(placementName) != null && gravityForAATKitMethod != -1) {
            StickyBannerPlacement sbp = bannerPlacements.get(placementName);
            sbp.setContentGravity(gravityForAATKitMethod);
        }
    }

    private int getGravityFor(int gravityInt) {
        // Codes 0, 1 and 2 map to TOP, BOTTOM and CENTER; -1 is the failure marker tested by the
        // caller.
        int gravity;

        switch (gravityInt) {
            case 0:
                gravity = Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            default:
                log("Unsupported gravity value: " + gravityInt);
                gravity = -1;
                break;
        }
        return gravity;
    }

    public void aatkitSetPublisherProvidedId(final String publisherProvidedId) {
        // Passes the publisher-provided id to the SDK on the UI thread once init has run.
        log("aatkitSetPublisherProvidedId");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.setPublisherProvidedId(publisherProvidedId);
                }
            });
        }
    }

    //
    //  INTERNAL AATKIT DELEGATE
    //

    @Override
    public NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        // Only networks listed in the vendor configuration are OBTAINED; every other network,
        // including all of them when the list is empty, is WITHHELD and never UNKNOWN.
        if (vendorConsentObtainedNetworks.contains(adNetwork)) {
            return NonIABConsent.OBTAINED;
        } else {
            return NonIABConsent.WITHHELD;
        }
    }

    @Override
    public NonIABConsent getConsentForAddapptr() {
        // Returns the value last set by a vendor-consent configuration, or UNKNOWN if none set it.
        return consentForAddapptr;
    }

    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        // The boolean is sent as the string "true" or "false", because Unity messages carry only
        // strings.
        log("EventObtainedAdRules: " + fromTheServer);
        aatkitEvent("ObtainedAdRules", (fromTheServer ? "true" : "false"));
    }

    @Override
    public void aatkitUnknownBundleId() {
        // Goes through log(), so this is seen only with debug logging on; no event reaches the
        // script.
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    //
    //  PRIVATE CALLING METHODS
    //

    private void aatkitEvent(String event, String value) {
        // Every callback to the script ends here: the event name becomes the method called on the
        // Unity object named at init, with value as its single string argument.
        com.unity3d.player.UnityPlayer.UnitySendMessage(aatkitObject, event, value);
    }

    private AATKitListener createListener(String placementName) {
        // A new AATKitListener per placement, given the placement name and this bridge.
        return new AATKitListener(placementName, this);
    }

}
