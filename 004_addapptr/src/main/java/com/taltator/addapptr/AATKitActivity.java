/*
 * Bridges a Unity game to the AATKit ad SDK. Unity calls the public aatkit methods on the shared
 * instance, and SDK callbacks and results go back as string messages through
 * UnityPlayer.UnitySendMessage to the object named at init. aatkitInit turns a JSON configuration
 * into SDK settings, ad-network options and a consent object, then starts the SDK; almost every
 * later call checks for that and returns early otherwise. Work that touches the SDK or views is
 * posted to the UI thread, and calls that return a value wrap it in a FutureTask and block on
 * get(). Placements are kept in per-kind maps keyed by name, which the pause and resume hooks walk
 * to detach and re-attach banner views and to stop and restart auto-reload.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPAppConsent;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPSourcePoint;
import com.taltator.addapptr.internal.AATKitAbstractConfiguration;
import com.taltator.addapptr.internal.PluginVersioningTool;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two consent delegates and the SDK delegate, so this one object is handed to
 * ManagedConsent, VendorConsent and the AATKit configuration as their delegate. The placement maps
 * are written inside UI-thread tasks, but several public methods, such as aatkitSetTargetingInfo,
 * aatkitSetCollapsibleBannerOptions and the multi-size alignment calls, also read them directly on
 * the caller's thread.
 */
@SuppressWarnings("unused")
public class AATKitActivity
        implements ManagedConsent.ManagedConsentDelegate, VendorConsent.VendorConsentDelegate, AATKit.Delegate {
    private static final String TAG = "AATKitUnity";
    /**
     * Reported to the SDK as the plugin version during init, and placed in front of the SDK's own
     * version in the string that aatkitGetVersion returns.
     */
    private static final String VERSION = "3.16.2";
    /**
     * Set only after AATKit.init has run inside aatkitInit, and cleared by aatkitOnDestroy.
     * isAATKit needs both this flag and the SDK's own flag, so an instance that did not run the
     * init itself stays unusable even while the SDK reports itself initialized.
     */
    private boolean isInitialized = false;
    /**
     * Gates the private log helper only. It is turned on by aatkitSetDebugEnabled and never turned
     * off in this class; error messages go through Log.e directly and appear whatever this flag
     * says.
     */
    boolean debugLog = false;
    /**
     * When false, pause leaves banner views attached and resume does not re-add them. Auto-reload
     * is stopped on pause and restarted on resume either way.
     */
    boolean shouldReAddBannerOnResume = true;
    /**
     * The pause and resume hooks return early until aatkitInit has reported one resume to the SDK
     * itself. This keeps the SDK from getting lifecycle calls before init. aatkitOnDestroy clears
     * it again, which puts the hooks back into that early-return state.
     */
    private boolean onActivityResumeAlreadyCalled = false;
    /**
     * System bar insets recorded by the listener the constructor installs. It stays null until the
     * first insets dispatch reaches the content layout, and alignBanner then uses only its top
     * value to push banners down.
     */
    private Insets safeAreaInsets = null;
    /**
     * Placement maps keyed by the name the Unity side chose. The lookup helpers below check them
     * in the order sticky, multi-size, fullscreen, app-open, rewarded and act on the first map
     * that holds the name.
     */
    private final Map<String, StickyBannerPlacement> bannerPlacements = new HashMap<>();
    private final Map<String, MultiSizeBannerPlacement> multiSizePlacements = new HashMap<>();
    private final Map<String, FullscreenPlacement> fullscreenPlacements = new HashMap<>();
    private final Map<String, RewardedVideoPlacement> rewardedVideoPlacements = new HashMap<>();
    private final Map<String, AppOpenAdPlacement> appOpenAdPlacements = new HashMap<>();
    /**
     * Names whose banner views should be re-attached on resume, each with the layout params to
     * reapply, or null to keep whatever params the view already has. Pause detaches these views
     * but keeps the entries.
     */
    private final Map<String, FrameLayout.LayoutParams> placementsAddedToView = new HashMap<>();
    /**
     * Auto-reload state per name. A name is stored as true only after a start call found its
     * placement, and as false after a stop call found it; resume restarts exactly the names stored
     * as true.
     */
    private final Map<String, Boolean> placementsAutoreload = new HashMap<>();
    /**
     * Loaded multi-size banner views by name. This class only reads it; add, remove and alignment
     * calls for a multi-size name have no view to act on until the name has an entry.
     */
    final Map<String, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<>();
    /**
     * The last layout params given to each multi-size banner. aatkitSetMultiSizePosition reuses
     * and mutates the stored object rather than replacing it.
     */
    final Map<String, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<>();
    /**
     * Networks the Unity side marked as consented under vendor consent. getConsentForNetwork
     * answers OBTAINED for these and WITHHELD for every other network.
     */
    private final List<AdNetwork> vendorConsentObtainedNetworks = new LinkedList<>();
    /**
     * The consent object handed to the SDK by the most recent configuration;
     * setNoConsentNetworkStopSetIfNeeded applies the stop set to this object.
     */
    private Consent consent;
    /**
     * managedConsent is the last managed CMP wrapper created by any configuration.
     * managedConsentNeedingUI is set when a wrapper reports that it needs UI, and the next show
     * call uses it once and then clears it.
     */
    private ManagedConsent managedConsent, managedConsentNeedingUI;
    /**
     * Returned by getConsentForAddapptr. It stays UNKNOWN unless a vendor consent configuration
     * carries ConsentForAddapptr, and keeps its last value across configurations that omit that
     * key.
     */
    private NonIABConsent consentForAddapptr = NonIABConsent.UNKNOWN;
    /**
     * Refreshed from UnityPlayer.currentActivity on every isActivity call, so it follows the
     * activity Unity currently reports.
     */
    Activity activity;
    /**
     * Name of the Unity object that receives every event. It is null until aatkitInit stores it,
     * so events raised before then have no receiver name.
     */
    String aatkitObject;
    private static int nativeAdLastId = 0;
    /**
     * Placement kind codes sent by Unity to aatkitCreatePlacement. The codes 4, 5 and 9 and
     * anything above 10 have no case there and fall to the unsupported branch, which returns 0x0.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int Banner320x50 = 8;
    private static final int BannerAuto = 10;
    /**
     * Alignment codes read by switchLayoutParams; any value outside 0 to 5 leaves the gravity of
     * the new params unset.
     */
    private static final int TopLeft = 0;
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;
    /**
     * Values of Consent.Type in the configuration JSON, dispatched in setRuntimeConfiguration.
     */
    private static final int ManagedConsentCMPGoogle = 0;
    private static final int ManagedConsentCMPSourcePoint = 1;
    private static final int ManagedConsentCMPAppConsent = 2;
    private static final int SimpleConsent = 3;
    private static final int VendorConsent = 4;
    /**
     * Values of the Platform key at init; any other number leaves the SDK's default platform.
     */
    private static final int AndroidPlatform = 0;
    private static final int HuaweiPlatform = 1;

    /**
     * Key that every options block must carry. True makes the block be skipped, and a block
     * without it makes getBoolean throw JSONException, which aborts the whole configuration parse.
     */
    public static final String IGNORE = "Ignore";

    /**
     * Mirror of the network enum on the Unity side. Each index equals the constant's ordinal, 0
     * through 28, and that match is what lets AATKitAdNetwork.values()[n] decode an int from
     * Unity. Inserting or reordering constants would shift both that decoding and the indices sent
     * back in event data.
     */
    private enum AATKitAdNetwork {
        ADMOB(0),
        RTB2(1),
        AMAZONHB(2),
        APPLOVIN(3),
        APPNEXUS(4),
        DFP(5),
        DFPDIRECT(6),
        EMPTY(7),
        FACEBOOK(8),
        FEEDAD(9),
        GRAVITERTB(10),
        INMOBI(11),
        IRONSOURCENEW(12),
        KIDOZ(13),
        MINTEGRAL(14),
        OGURY(15),
        PUBNATIVE(16),
        SMARTAD(17),
        SMARTADSERVERDIRECT(18),
        TAPPX(19),
        TEADS(20),
        UNITY(21),
        YOC(22),
        VUNGLE2(23),
        SUPERAWESOME(24),
        DISPLAYIO(25),
        ADMOBBIDDING(26),
        METABIDDING(27),
        MOLOCOBIDDING(28);
        /**
         * Sent back to Unity as the AdNetwork field of statistics and impression event data.
         */
        private int index;

        AATKitAdNetwork(int index) {
            this.index = index;
        }
    }

    /**
     * Shared instance created lazily by instance().
     */
    private static AATKitActivity sInstance;

    /**
     * Creates the instance on the first call. The constructor dereferences
     * UnityPlayer.currentActivity, so the first call needs Unity to have set it.
     */
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }
        return sInstance;
    }

    /**
     * Captures the current activity, then on the UI thread installs an insets listener on the
     * content layout, so later alignments can move top-aligned banners below the system bars.
     */
    public AATKitActivity() {
        activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout mainLayout =
                        activity.getWindow().getDecorView().findViewById(android.R.id.content);
                // requestApplyInsets only asks for a new dispatch, which happens on a later layout
                // pass, so the listener installed right after in this same task still receives it.
                ViewCompat.requestApplyInsets(mainLayout);
                ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (view, insets) -> {
                    safeAreaInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // The insets are returned unchanged, so views inside the content layout still
                    // receive them.
                    return insets;
                });
            }
        });
    }

    /**
     * Forwards resume to the SDK, re-attaches banner views detached on pause and restarts recorded
     * auto-reloads, in that order, on the UI thread. Before init has run, or when the activity or
     * the SDK is unavailable, it returns early.
     */
    public void aatkitOnResume() {
        log("onResume");
        if (!onActivityResumeAlreadyCalled) {
            return;
        }
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.onActivityResume(activity);
                addPlacementsOnResume();
                startPlacementsAutoReload();
            }
        });
    }

    /**
     * Re-adds each recorded view. addPlacementToView skips views that still have a parent, so
     * views that were never detached stay where they are; non-null params are then reapplied.
     */
    private void addPlacementsOnResume() {
        if (!shouldReAddBannerOnResume) {
            return;
        }
        // Each entry goes through addPlacement, which handles only sticky banners and loaded
        // multi-size views.
        for (Map.Entry<String, FrameLayout.LayoutParams> entry : placementsAddedToView.entrySet()) {
            String placementName = entry.getKey();
            FrameLayout.LayoutParams layoutParams = entry.getValue();
            addPlacement(placementName, layoutParams);
        }
    }

    /**
     * Restarts auto-reload for every name stored as true, using the first map that holds the name;
     * names that no map holds any more are skipped.
     */
    private void startPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (((boolean) pairs.getValue())) {
                Object key = pairs.getKey();
                if (bannerPlacements.get(key) != null) {
                    bannerPlacements.get(key).startAutoReload();
                } else if (multiSizePlacements.get(key) != null) {
                    multiSizePlacements.get(key).startAutoReload();
                } else if (fullscreenPlacements.get(key) != null) {
                    fullscreenPlacements.get(key).startAutoReload();
                } else if (appOpenAdPlacements.get(key) != null) {
                    appOpenAdPlacements.get(key).startAutoReload();
                } else if (rewardedVideoPlacements.get(key) != null) {
                    rewardedVideoPlacements.get(key).startAutoReload();
                }
            }
        }
    }

    /**
     * Mirror of aatkitOnResume: it pauses the SDK, detaches recorded banner views and stops
     * recorded auto-reloads on the UI thread, with the same early returns.
     */
    public void aatkitOnPause() {
        log("onPause");
        if (!onActivityResumeAlreadyCalled) {
            return;
        }
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.onActivityPause(activity);
                removePlacementsOnPause();
                stopPlacementsAutoReload();
            }
        });
    }

    /**
     * Detaches the views but keeps the map entries, which is what lets addPlacementsOnResume bring
     * the same views back with the same params.
     */
    private void removePlacementsOnPause() {
        if (!shouldReAddBannerOnResume) {
            return;
        }
        for (Map.Entry<String, FrameLayout.LayoutParams> entry : placementsAddedToView.entrySet()) {
            String placementName = entry.getKey();
            removePlacement(placementName);
        }
    }

    /**
     * Same lookup order as startPlacementsAutoReload. The true flags stay set so that resume can
     * restart the same placements.
     */
    private void stopPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (((boolean) pairs.getValue())) {
                Object key = pairs.getKey();
                if (bannerPlacements.get(key) != null) {
                    bannerPlacements.get(key).stopAutoReload();
                } else if (multiSizePlacements.get(key) != null) {
                    multiSizePlacements.get(key).stopAutoReload();
                } else if (fullscreenPlacements.get(key) != null) {
                    fullscreenPlacements.get(key).stopAutoReload();
                } else if (appOpenAdPlacements.get(key) != null) {
                    appOpenAdPlacements.get(key).stopAutoReload();
                } else if (rewardedVideoPlacements.get(key) != null) {
                    rewardedVideoPlacements.get(key).stopAutoReload();
                }
            }
        }
    }

    /**
     * Clears the flag on the calling thread right away, so calls made before the UI task runs
     * already fail isAATKit. The UI task then pauses the SDK, stops auto-reloads and drops the
     * placement and auto-reload maps. stopPlacementsAutoReload has to run before the clears, since
     * it finds the placements through those maps.
     */
    public void aatkitOnDestroy() {
        log("onDestroy");
        if (isAATKit() && isActivity()) {
            isInitialized = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isInitialized = false;
                    AATKit.onActivityPause(activity);
                    stopPlacementsAutoReload();
                    bannerPlacements.clear();
                    multiSizePlacements.clear();
                    fullscreenPlacements.clear();
                    rewardedVideoPlacements.clear();
                    placementsAutoreload.clear();
                    // Makes the next resume and pause calls return early, as they did before init.
                    onActivityResumeAlreadyCalled = false;
                }
            });
        }
    }

    /**
     * Debug-only log line; failures are logged through Log.e directly and ignore this switch.
     */
    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Has a side effect: it reloads the activity field from Unity each time, so methods that call
     * it work with the activity Unity reports now.
     */
    private boolean isActivity() {
        activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return true;
        }
        Log.e(TAG, "Fatal error! Activity is null.");
        return false;
    }

    /**
     * Needs both this instance's flag and the SDK's own flag. Each failed check logs an error, so
     * every call made before init leaves one error line.
     */
    private boolean isAATKit() {
        if (isInitialized && AATKit.isInitialized()) {
            return true;
        }
        Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return false;
    }

    /**
     * Keeps the consent that needs UI so the next show call can present it, then tells Unity with
     * an empty value.
     */
    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        managedConsentNeedingUI = managedConsent;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState managedConsentState) {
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
        aatkitEvent("OnManagedConsentCMPFailedToLoad", error);
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToShow", error);
    }

    /**
     * Prefers the consent that asked for UI and forgets it after one use; otherwise it shows
     * through the last managed consent. The result only says whether a managed consent existed,
     * not whether a dialog actually appeared.
     */
    public boolean showConsentDialogIfNeeded(Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeeded(activity);
            managedConsentNeedingUI = null;
            return true;
        } else if (managedConsent != null) {
            managedConsent.showIfNeeded(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same choice of consent as showConsentDialogIfNeeded, with daysAgo passed through unchanged.
     */
    public boolean showConsentDialogIfNeededOrRejected(int daysAgo, Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeededOrRejected(daysAgo, activity);
            managedConsentNeedingUI = null;
            return true;
        } else if (managedConsent != null) {
            managedConsent.showIfNeededOrRejected(daysAgo, activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless a managed CMP was configured.
     */
    public void editConsentDialog(Activity activity) {
        if (managedConsent != null) {
            managedConsent.editConsent(activity);
        }
    }

    /**
     * Does nothing unless a managed CMP was configured.
     */
    private void reloadConsent(Activity activity) {
        if (managedConsent != null) {
            managedConsent.reload(activity);
        }
    }

    /**
     * Computes the screen diagonal in inches from the pixel size and the x and y densities.
     * Example: 1080 by 1920 pixels at 480 dpi each way gives 2.25 and 4 inches, and a diagonal of
     * about 4.59.
     */
    @SuppressLint("NewApi")
    private double getDeviceScreenDiagonal(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float mWidthPixels = displayMetrics.widthPixels;
        float mHeightPixels = displayMetrics.heightPixels;
        // Prefer the real screen size including system decorations where it can be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Reflection reaches the raw size getters; if either call fails, the sizes read
                // from getMetrics are kept.
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // getRealMetrics also refreshes the dpi values used below, and the reflective
                // getRealSize supplies the full width and height. A failure keeps whatever was
                // read before the failing call.
                display.getRealMetrics(displayMetrics);
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (Exception e) {
            }
        }
        float xInches = mWidthPixels / displayMetrics.xdpi;
        float yInches = mHeightPixels / displayMetrics.ydpi;
        return Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
    }

    // Initializes AATKit on the UI thread and waits for the result.
    public void aatkitInit(final String objectName, final String configuration) {
        Log.d(TAG, "init");

        // Stored before anything else, so events raised during init already reach the right Unity
        // object.
        aatkitObject = objectName;
        AATKitActivity aatKitActivity = this;
        // Runs only while the SDK is not yet initialized. Otherwise the call does nothing beyond
        // storing the object name, and this instance's flag stays as it was.
        if (isActivity() && !AATKit.isInitialized()) {
            FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                    AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                    // Parsing happens inside the task, so a JSONException from a bad configuration
                    // comes out of get() as an ExecutionException and is logged. AATKit.init is
                    // then never reached and isInitialized stays false.
                    setCustomConfiguration(aatKitConfiguration, configuration);
                    aatKitConfiguration.setDelegate(aatKitActivity);
                    AATKit.init(aatKitConfiguration);
                    // The activity is already resumed when init runs, so the resume is reported
                    // here, and the flag below unlocks the pause and resume hooks.
                    AATKit.onActivityResume(activity);
                    onActivityResumeAlreadyCalled = true;
                    isInitialized = true;
                    return true;
                }
            });
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise. get() then blocks the caller until the task ends, which makes init
            // synchronous for Unity.
            activity.runOnUiThread(futureResult);
            try {
                if (!futureResult.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // get() wraps an exception thrown in the task in an ExecutionException, so
                // getCause holds the real error; an interrupted wait has no cause.
                Throwable cause = e.getCause();
                Log.e(TAG, "init call error!", cause);
            }
        }
    }

    /**
     * Copies the init-only keys into the configuration, each only when present: empty strings and
     * a TestModeAccountId of 0 count as not set, and unknown Platform numbers leave the default.
     * It then adds network options, the reports delegate and the settings shared with reconfigure.
     * A present key that cannot be read as the needed type throws JSONException and stops the
     * parse at that point.
     */
    @SuppressWarnings("ConstantConditions")
    private void setCustomConfiguration(AATKitConfiguration aatKitConfiguration, String configuration)
            throws JSONException {
        JSONObject jsonConfiguration = new JSONObject(configuration);
        if (jsonConfiguration.has("AlternativeBundleId")) {
            String alternativeBundleId = jsonConfiguration.getString("AlternativeBundleId");
            // An empty value counts as not set, so the SDK keeps its default.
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
            boolean shouldReportUsingAlternativeBundleId =
                    jsonConfiguration.getBoolean("ShouldReportUsingAlternativeBundleId");
            aatKitConfiguration.setShouldReportUsingAlternativeBundleId(shouldReportUsingAlternativeBundleId);
        }
        if (jsonConfiguration.has("UseDebugShake")) {
            boolean useDebugShake = jsonConfiguration.getBoolean("UseDebugShake");
            aatKitConfiguration.setUseDebugShake(useDebugShake);
        }
        if (jsonConfiguration.has("TestModeAccountId")) {
            int testModeAccountId = jsonConfiguration.getInt("TestModeAccountId");
            // 0 counts as not set, so a test account id of 0 cannot be requested this way.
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
            switch (platform) {
                case AndroidPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.ANDROID);
                    break;
                case HuaweiPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.HUAWEI);
                    break;
            }
        }
        if (jsonConfiguration.has("UseAutomaticPPID")) {
            boolean useAutomaticPPID = jsonConfiguration.getBoolean("UseAutomaticPPID");
            aatKitConfiguration.setUseAutomaticPPID(useAutomaticPPID);
        }
        setupAdNetworkOptions(aatKitConfiguration, jsonConfiguration);
        // Every report the SDK sends is forwarded to Unity as onReportsSent, with the report text
        // as the value.
        aatKitConfiguration.setReportsDelegate(new AATKitConfiguration.ReportsDelegate() {
            @Override
            public void onReportsSent(String report) {
                String eventName = "onReportsSent";
                log(eventName + " report: " + report);
                aatkitEvent(eventName, report);
            }
        });
        // Runs last and goes through the same method as reconfigure, so geo and consent keys
        // behave the same at init and at reconfigure.
        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
    }

    /**
     * Builds network options only when an AdNetworkOptions block exists and its Ignore flag is
     * false. Each network helper then skips its own block the same way, so the SDK gets an options
     * object holding only the blocks that were sent. Example:
     * {"AdNetworkOptions":{"Ignore":false,"DfpOptions":{"Ignore":true}}} yields an options object
     * with no network set.
     */
    private static void setupAdNetworkOptions(AATKitConfiguration aatKitConfiguration, JSONObject jsonConfiguration)
            throws JSONException {
        if (!jsonConfiguration.has("AdNetworkOptions")) {
            return;
        }
        JSONObject adNetworkOptionsRaw = jsonConfiguration.getJSONObject("AdNetworkOptions");
        if (adNetworkOptionsRaw.getBoolean(IGNORE)) {
            return;
        }
        AATKitAdNetworkOptions aatKitAdNetworkOptions = new AATKitAdNetworkOptions();
        setupAdMobOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupAppNexusOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupDfpOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupFeedAdOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupSuperAwesomeOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupGraviteOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupDisplayIOOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        setupMetaBiddingOptions(adNetworkOptionsRaw, aatKitAdNetworkOptions);
        aatKitConfiguration.setAdNetworkOptions(aatKitAdNetworkOptions);
    }

    /**
     * Applies only the runtime keys (geo location, consent requirement and consent) to a fresh
     * runtime configuration on the UI thread; init-only keys are ignored here. A parse error is
     * logged and the SDK is not reconfigured.
     */
    public void aatkitReconfigureUsingConfiguration(final String configuration) {
        log("aatkitReconfigureUsingConfiguration");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonConfiguration = null;
                    try {
                        AATKitRuntimeConfiguration aatKitConfiguration = new AATKitRuntimeConfiguration();
                        jsonConfiguration = new JSONObject(configuration);
                        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
                        AATKit.reconfigure(aatKitConfiguration);
                    } catch (JSONException e) {
                        Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Shared by init and reconfigure. Consent.Type picks the consent kind. An unknown type creates
     * no consent but still reaches the stop-set step, and a Consent block without Type does
     * neither.
     */
    @SuppressWarnings("ConstantConditions")
    private void setRuntimeConfiguration(AATKitAbstractConfiguration aatKitConfiguration, JSONObject jsonConfiguration)
            throws JSONException {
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
            if (consent.has("Type")) {
                int consentType = consent.getInt("Type");
                switch (consentType) {
                    case ManagedConsentCMPGoogle:
                        createCMPGoogle(aatKitConfiguration, consent);
                        break;
                    case ManagedConsentCMPSourcePoint:
                        createCMPSourcePoint(aatKitConfiguration, consent);
                        break;
                    case ManagedConsentCMPAppConsent:
                        createAppConsentCMP(aatKitConfiguration, consent);
                        break;
                    case SimpleConsent:
                        createSimpleConsent(aatKitConfiguration, consent);
                        break;
                    case VendorConsent:
                        createVendorConsent(aatKitConfiguration, consent);
                        break;
                }
                // Runs after the consent is created, so the stop set lands on the new consent
                // object.
                setNoConsentNetworkStopSetIfNeeded(consent);
            }
        }
    }

    /**
     * An InlineBannerMaxHeight of -1, or none at all, becomes null.
     */
    private static void setupAdMobOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions)
            throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "AdMobOptions");
        if (optionsRaw == null) {
            return;
        }
        Integer inlineBannerMaxHeight = getIntFromNetworkOptionsJson(optionsRaw, "InlineBannerMaxHeight");
        AdMobOptions adMobOptions = new AdMobOptions(inlineBannerMaxHeight);
        aatKitAdNetworkOptions.setAdMobOptions(adMobOptions);
    }

    /**
     * When the block is present, SupportNativeBanner, SupportVideoBanner and ClickThroughAction
     * must be there too; AutoCloseTime may be absent or -1, both giving null.
     */
    private static void setupAppNexusOptions(
            JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "AppNexusOptions");
        if (optionsRaw == null) {
            return;
        }
        AppNexusOptions appNexusOptions = new AppNexusOptions();
        appNexusOptions.setAutoCloseTime(getIntFromNetworkOptionsJson(optionsRaw, "AutoCloseTime"));
        appNexusOptions.setSupportNativeBanner(optionsRaw.getBoolean("SupportNativeBanner"));
        appNexusOptions.setSupportVideoBanner(optionsRaw.getBoolean("SupportVideoBanner"));
        appNexusOptions.setClickThroughAction(getClickThroughAction(optionsRaw));
        aatKitAdNetworkOptions.setAppNexusOptions(appNexusOptions);
    }

    /**
     * 1 selects the device browser, 2 the SDK browser, and any other number the default.
     */
    private static AppNexusOptions.ClickThroughAction getClickThroughAction(JSONObject appNexusOptionsRaw)
            throws JSONException {
        int clickThroughAction = appNexusOptionsRaw.getInt("ClickThroughAction");
        switch (clickThroughAction) {
            case 1:
                return AppNexusOptions.ClickThroughAction.OPEN_DEVICE_BROWSER;
            case 2:
                return AppNexusOptions.ClickThroughAction.OPEN_SDK_BROWSER;
            default:
                return AppNexusOptions.ClickThroughAction.DEFAULT;
        }
    }

    /**
     * Same shape as the AdMob block: -1 or a missing InlineBannerMaxHeight gives null.
     */
    private static void setupDfpOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions)
            throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "DfpOptions");
        if (optionsRaw == null) {
            return;
        }
        Integer inlineBannerMaxHeight = getIntFromNetworkOptionsJson(optionsRaw, "InlineBannerMaxHeight");
        DFPOptions dfpOptions = new DFPOptions(inlineBannerMaxHeight);
        aatKitAdNetworkOptions.setDfpOptions(dfpOptions);
    }

    /**
     * DisableSpinner is required once the block is present; a ShutterColor of -1, or none at all,
     * becomes null.
     */
    private static void setupFeedAdOptions(
            JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "FeedAdOptions");
        if (optionsRaw == null) {
            return;
        }
        FeedAdOptions feedAdOptions = new FeedAdOptions();
        feedAdOptions.setDisableSpinner(optionsRaw.getBoolean("DisableSpinner"));
        feedAdOptions.setShutterColor(getIntFromNetworkOptionsJson(optionsRaw, "ShutterColor"));
        aatKitAdNetworkOptions.setFeedAdOptions(feedAdOptions);
    }

    /**
     * Each of the three sub-blocks becomes null when missing or ignored, and all three go to the
     * constructor, null or not.
     */
    private static void setupSuperAwesomeOptions(
            JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "SuperAwesomeOptions");
        if (optionsRaw == null) {
            return;
        }
        SuperAwesomeOptions.BannerOptions bannerOptions = getSuperAwesomeBannerOptions(optionsRaw);
        SuperAwesomeOptions.InterstitialAdOptions interstitialAdOptions =
                getSuperAwesomeInterstitialAdOptions(optionsRaw);
        SuperAwesomeOptions.RewardedVideoOptions rewardedVideoOptions = getSuperAwesomeRewardedVideoOptions(optionsRaw);
        SuperAwesomeOptions superAwesomeOptions =
                new SuperAwesomeOptions(bannerOptions, interstitialAdOptions, rewardedVideoOptions);
        aatKitAdNetworkOptions.setSuperAwesomeOptions(superAwesomeOptions);
    }

    /**
     * A missing ForceCloseButtonForMraid becomes null; booleans have no -1 style marker.
     */
    private static void setupGraviteOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "GraviteRTBOptions");
        if (optionsRaw == null) return;
        Boolean forceCloseButtonForMraid = getBoolFromNetworkOptionsJson(optionsRaw, "ForceCloseButtonForMraid");
        GraviteRTBOptions graviteRTBOptions = new GraviteRTBOptions(forceCloseButtonForMraid);
        aatKitAdNetworkOptions.setGraviteRTBOptions(graviteRTBOptions);
    }

    /**
     * Reads the two ints directly with has(), so unlike getIntFromNetworkOptionsJson a -1 is
     * passed on as -1, and only a missing key gives null.
     */
    private static void setupDisplayIOOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "DisplayIOOptions");
        if (optionsRaw == null) {
            return;
        }
        Integer interscrollerHeight = optionsRaw.has("InterscrollerHeight")
                ? optionsRaw.getInt("InterscrollerHeight")
                : null;
        Integer interscrollerTopOffset = optionsRaw.has("InterscrollerTopOffset")
                ? optionsRaw.getInt("InterscrollerTopOffset")
                : null;
        DisplayIOOptions displayIOOptions = new DisplayIOOptions(interscrollerHeight, interscrollerTopOffset);
        aatKitAdNetworkOptions.setDisplayIOBanner(displayIOOptions);
    }

    /**
     * An empty PlatformId is treated like a missing one and becomes null.
     */
    private static void setupMetaBiddingOptions(JSONObject adNetworkOptionsRaw, AATKitAdNetworkOptions aatKitAdNetworkOptions) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(adNetworkOptionsRaw, "MetaBiddingOptions");
        if (optionsRaw == null) return;
        String platformId = getStringFromNetworkOptionsJson(optionsRaw, "PlatformId");
        MetaBiddingOptions metaBiddingOptions = new MetaBiddingOptions(platformId);
        aatKitAdNetworkOptions.setMetaBiddingOptions(metaBiddingOptions);
    }

    /**
     * Banners get only the base options that all three kinds share.
     */
    private static SuperAwesomeOptions.BannerOptions getSuperAwesomeBannerOptions(
            JSONObject superAwesomeOptionsRaw
    ) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(superAwesomeOptionsRaw, "BannerOptions");
        if (optionsRaw == null) {
            return null;
        }
        SuperAwesomeOptions.BannerOptions bannerOptions = new SuperAwesomeOptions.BannerOptions();
        setupSuperAwesomeBaseOptions(optionsRaw, bannerOptions);
        return bannerOptions;
    }

    /**
     * Interstitials add close button state and orientation on top of the base options.
     */
    private static SuperAwesomeOptions.InterstitialAdOptions getSuperAwesomeInterstitialAdOptions(
            JSONObject superAwesomeOptionsRaw) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(superAwesomeOptionsRaw, "InterstitialAdOptions");
        if (optionsRaw == null) {
            return null;
        }
        SuperAwesomeOptions.InterstitialAdOptions interstitialAdOptions =
                new SuperAwesomeOptions.InterstitialAdOptions();
        setupSuperAwesomeBaseOptions(optionsRaw, interstitialAdOptions);
        setupSuperAwesomeInterstitialOptions(optionsRaw, interstitialAdOptions);
        return interstitialAdOptions;
    }

    /**
     * Rewarded video gets the base and interstitial options plus three booleans that must all be
     * present.
     */
    private static SuperAwesomeOptions.RewardedVideoOptions getSuperAwesomeRewardedVideoOptions(
            JSONObject superAwesomeOptionsRaw
    ) throws JSONException {
        JSONObject optionsRaw = getOptionsObject(superAwesomeOptionsRaw, "RewardedVideoOptions");
        if (optionsRaw == null) {
            return null;
        }
        SuperAwesomeOptions.RewardedVideoOptions rewardedVideoOptions =
                new SuperAwesomeOptions.RewardedVideoOptions();
        setupSuperAwesomeBaseOptions(optionsRaw, rewardedVideoOptions);
        setupSuperAwesomeInterstitialOptions(optionsRaw, rewardedVideoOptions);
        rewardedVideoOptions.setCloseButtonAtEnd(optionsRaw.getBoolean("CloseButtonAtEnd"));
        rewardedVideoOptions.setSmallClickEnabled(optionsRaw.getBoolean("SmallClickEnabled"));
        rewardedVideoOptions.setCloseButtonWarningEnabled(optionsRaw.getBoolean("CloseButtonWarningEnabled"));
        return rewardedVideoOptions;
    }

    /**
     * ParentalGateEnabled and BumperPageEnabled are required; an empty BumperPageCustomAppName
     * becomes null.
     */
    private static void setupSuperAwesomeBaseOptions(
            JSONObject optionsRaw,
            SuperAwesomeOptions.NetworkOptions networkOptions
    ) throws JSONException {
        networkOptions.setParentalGateEnabled(optionsRaw.getBoolean("ParentalGateEnabled"));
        networkOptions.setBumperPageEnabled(optionsRaw.getBoolean("BumperPageEnabled"));
        networkOptions.setBumperPageCustomAppName(
                getStringFromNetworkOptionsJson(optionsRaw, "BumperPageCustomAppName")
        );
    }

    private static void setupSuperAwesomeInterstitialOptions(
            JSONObject superAwesomeOptionsRaw,
            SuperAwesomeOptions.InterstitialNetworkOption interstitialAdOptions
    ) throws JSONException {
        interstitialAdOptions.setCloseButtonState(getCloseButtonState(superAwesomeOptionsRaw));
        interstitialAdOptions.setOrientation(getSuperAwesomeOrientation(superAwesomeOptionsRaw));
    }

    /**
     * 1 gives enabled without delay, 2 disabled, and any other number enabled.
     */
    private static SuperAwesomeOptions.CloseButtonState getCloseButtonState(JSONObject superAwesomeOptionsRaw) throws JSONException {
        int closeButtonStateRaw = superAwesomeOptionsRaw.getInt("CloseButtonState");
        switch (closeButtonStateRaw) {
            case 1:
                return SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY;
            case 2:
                return SuperAwesomeOptions.CloseButtonState.DISABLED;
            default:
                return SuperAwesomeOptions.CloseButtonState.ENABLED;
        }
    }

    /**
     * 1 gives portrait, 2 landscape, and any other number any orientation.
     */
    private static SuperAwesomeOptions.Orientation getSuperAwesomeOrientation(JSONObject superAwesomeOptionsRaw) throws JSONException {
        int orientationRaw = superAwesomeOptionsRaw.getInt("Orientation");
        switch (orientationRaw) {
            case 1:
                return SuperAwesomeOptions.Orientation.PORTRAIT;
            case 2:
                return SuperAwesomeOptions.Orientation.LANDSCAPE;
            default:
                return SuperAwesomeOptions.Orientation.ANY;
        }
    }

    /**
     * Null when the key is missing or the block's Ignore flag is true. A block without Ignore
     * throws JSONException, which aborts the whole parse.
     */
    @Nullable
    private static JSONObject getOptionsObject(
            JSONObject json,
            String key
    ) throws JSONException {
        if (!json.has(key)) {
            return null;
        }
        JSONObject optionsRaw = json.getJSONObject(key);
        if (optionsRaw.getBoolean(IGNORE)) {
            return null;
        }
        return optionsRaw;
    }

    /**
     * -1 is the Unity side's marker for unset. Example: {"AutoCloseTime":-1} and {} both give
     * null, while {"AutoCloseTime":5} gives 5.
     */
    @Nullable
    private static Integer getIntFromNetworkOptionsJson(
            JSONObject json,
            String key
    ) throws JSONException {
        if (!json.has(key)) {
            return null;
        }
        int value = json.getInt(key);
        if (value == -1) {
            return null;
        }
        return value;
    }

    /**
     * An empty string is the marker for unset.
     */
    @Nullable
    private static String getStringFromNetworkOptionsJson(
            JSONObject json,
            String key
    ) throws JSONException {
        if (!json.has(key)) {
            return null;
        }
        String value = json.getString(key);
        if (value.equals("")) {
            return null;
        }
        return value;
    }

    /**
     * Only a missing key means unset; any present value is read as a boolean.
     */
    @Nullable
    private static Boolean getBoolFromNetworkOptionsJson(JSONObject json, String key) throws JSONException {
        if (!json.has(key)) {
            return null;
        }
        return json.getBoolean(key);
    }

    /**
     * Uses this class as the vendor delegate, so the SDK gets its answers from
     * getConsentForNetwork and getConsentForAddapptr. The two optional keys update that state;
     * when either is absent, the value from an earlier configuration remains.
     */
    private void createVendorConsent(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent)
            throws JSONException {
        this.consent = new VendorConsent(this);
        aatKitConfiguration.setConsent(this.consent);
        if (consent.has("ConsentForAddapptr")) {
            setConsentForAddapptr(consent);
        }
        if (consent.has("VendorConsentObtainedNetworks")) {
            setObtainedNetworks(consent);
        }
    }

    private void setConsentForAddapptr(JSONObject consent) throws JSONException {
        int nonIabConsent = consent.getInt("ConsentForAddapptr");
        consentForAddapptr = createNonIabConsent(nonIabConsent);
    }

    /**
     * Clears first, so a reconfigure replaces the list rather than extending it. Each entry is a
     * Unity network index decoded through values(); an index outside 0 to 28 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setObtainedNetworks(JSONObject consent) throws JSONException {
        vendorConsentObtainedNetworks.clear();
        JSONArray obtainedNetworksJson = consent.getJSONArray("VendorConsentObtainedNetworks");
        for (int i = 0; i < obtainedNetworksJson.length(); i++) {
            int networkIndex = obtainedNetworksJson.getInt(i);
            // Relies on each index matching the constant's ordinal.
            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
            AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
            vendorConsentObtainedNetworks.add(adNetwork);
        }
    }

    /**
     * Builds a Google CMP wrapper. The ManagedConsent gets this class as delegate, so its
     * needs-UI, finished and failure callbacks turn into Unity events.
     */
    private void createCMPGoogle(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent)
            throws JSONException {
        CMP cmp = new CMPGoogle(activity);
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);
        managedConsent = new ManagedConsent(cmp, activity, this, showIfNeededSetting);
        this.consent = managedConsent;
        aatKitConfiguration.setConsent(this.consent);
    }

    /**
     * Missing SourcePoint ids become -1 and missing names become empty strings, and they are
     * passed to the CMP as they are.
     */
    private void createCMPSourcePoint(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent)
            throws JSONException {
        int sourcePointAccountId = consent.has("SourcePointAccountId") ? consent.getInt("SourcePointAccountId") : -1;
        int sourcePointPropertyId = consent.has("SourcePointPropertyId") ? consent.getInt("SourcePointPropertyId") : -1;
        String sourcePointPropertyName = consent.has("SourcePointPropertyName") ? consent.getString("SourcePointPropertyName") : "";
        String sourcePointPMId = consent.has("SourcePointPMId") ? consent.getString("SourcePointPMId") : "";
        CMP cmp = new CMPSourcePoint(activity,
                sourcePointAccountId,
                sourcePointPropertyId,
                sourcePointPropertyName,
                sourcePointPMId
        );
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);
        managedConsent = new ManagedConsent(cmp, activity, this, showIfNeededSetting);
        this.consent = managedConsent;
        aatKitConfiguration.setConsent(this.consent);
    }

    /**
     * A missing app key becomes an empty string, passed to the CMP as it is.
     */
    private void createAppConsentCMP(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent)
            throws JSONException {
        String appKey = consent.has("AppConsentAppKey") ? consent.getString("AppConsentAppKey") : "";
        CMP cmp = new CMPAppConsent(activity, appKey);
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(consent);
        managedConsent = new ManagedConsent(cmp, activity, this, showIfNeededSetting);
        this.consent = managedConsent;
        aatKitConfiguration.setConsent(this.consent);
    }

    /**
     * 0 gives ALWAYS and 1 NEVER; a missing key or any other number gives SERVER_SIDE_CONTROL.
     */
    @NonNull
    private static ManagedConsent.ShowIfNeededSetting getShowIfNeededSetting(JSONObject consent)
            throws JSONException {
        int showIfNeededSettingRaw = consent.has("ShowIfNeededSetting") ? consent.getInt("ShowIfNeededSetting") : -1;
        ManagedConsent.ShowIfNeededSetting showIfNeededSetting;
        switch (showIfNeededSettingRaw) {
            case 0:
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.ALWAYS;
                break;
            case 1:
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.NEVER;
                break;
            default:
                showIfNeededSetting = ManagedConsent.ShowIfNeededSetting.SERVER_SIDE_CONTROL;
        }
        return showIfNeededSetting;
    }

    /**
     * A missing NonIABConsent defaults to 1, which createNonIabConsent maps to UNKNOWN.
     */
    private void createSimpleConsent(AATKitAbstractConfiguration aatKitConfiguration, JSONObject consent)
            throws JSONException {
        int nonIabConsent = consent.has("NonIABConsent") ? consent.getInt("NonIABConsent") : 1;
        NonIABConsent actualNonIabConsent = createNonIabConsent(nonIabConsent);
        this.consent = new SimpleConsent(actualNonIabConsent);
        aatKitConfiguration.setConsent(this.consent);
    }

    /**
     * Only acts once some managed consent has been created in this instance, whatever consent type
     * the current configuration chose, and then applies the set to the current consent object.
     * Indices decode as in setObtainedNetworks, duplicates collapse in the set, and an empty array
     * changes nothing.
     */
    private void setNoConsentNetworkStopSetIfNeeded(JSONObject consent) throws JSONException {
        if (managedConsent != null && consent.has("NoConsentNetworkStopSet")) {
            JSONArray noConsentNetworkStopSetJSONArray = consent.getJSONArray("NoConsentNetworkStopSet");
            Set<AdNetwork> noConsentNetworkStopSet = new HashSet<>();
            for (int i = 0; i < noConsentNetworkStopSetJSONArray.length(); i++) {
                int networkIndex = noConsentNetworkStopSetJSONArray.getInt(i);
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                noConsentNetworkStopSet.add(adNetwork);
            }
            if (!noConsentNetworkStopSet.isEmpty() && this.consent != null) {
                this.consent.setNoConsentNetworkStopSet(noConsentNetworkStopSet);
            }
        }
    }

    /**
     * 0 gives OBTAINED, 2 WITHHELD, and 1 or any other number UNKNOWN.
     */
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

    /**
     * Also tells the developer how to raise the SDK's own log level. Does nothing when no activity
     * is available.
     */
    public void aatkitSetDebugEnabled() {
        if (isActivity()) {
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' " + "to get detailed debug logs.");
            debugLog = true;
        }
    }

    /**
     * Takes effect at the next pause and resume.
     */
    public void aatkitSetReAddingPlacementOnResumeEnabled(boolean enabled) {
        log("setReAddingPlacementOnResumeEnabled = " + shouldReAddBannerOnResume);
        if (isActivity()) {
            shouldReAddBannerOnResume = enabled;
        }
    }

    /**
     * Toggles the SDK debug screen on the UI thread.
     */
    public void aatkitSetDebugShakeEnabled(final boolean enabled) {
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

    /**
     * Unlike most lookups here this uses two independent checks, so a name present in both banner
     * maps gets history enabled in both.
     */
    public void aatkitEnableCreativeHistory(final String placementName, final int size) {
        log("enableCreativeHistory placementName: " + placementName + " size: " + size);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        bannerPlacements.get(placementName).enableCreativeHistory(size);
                    }
                    if (multiSizePlacements.get(placementName) != null) {
                        multiSizePlacements.get(placementName).enableCreativeHistory(size);
                    }
                }
            });
        }
    }

    /**
     * Gives the plugin version with the SDK version in parentheses. There is no init check here.
     */
    public String aatkitGetVersion() {
        log("getVersion");
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    public String aatkitGetDebugInfo() {
        log("getDebugInfo");
        return AATKit.getDebugInfo();
    }

    /**
     * Forwarded on the calling thread with no init check, so it can be set before aatkitInit.
     */
    public void aatkitSetIsChildDirected(boolean enabled) {
        log("setIsChildDirected = " + enabled);
        if (isActivity()) {
            AATKit.setIsChildDirected(enabled);
        }
    }

    /**
     * Decodes the Unity index, asks the SDK on the UI thread and blocks for the answer. Returns
     * false when not ready or when the lookup throws.
     */
    public boolean aatkitIsNetworkEnabled(final int network) {
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean value = false;
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                value = AATKit.isNetworkEnabled(adNetwork);
                log("isNetworkEnabled" + network + " = " + value);
                return value;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "isNetworkEnabled call error!", cause);
        }
        return false;
    }

    /**
     * Same decoding as aatkitIsNetworkEnabled, but posted without waiting, so the change lands
     * after this returns.
     */
    public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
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

    /**
     * Runs on the calling thread with no init check. The app's own icon and the Title form the
     * header, and every Show key read here is required. A missing key or a failed icon lookup is
     * logged and leaves the debug screen unconfigured.
     */
    public void aatkitConfigureDebugScreen(final String configuration) {
        log("aatkitConfigureDebugScreen: " + configuration);
        try {
            JSONObject configurationJson = new JSONObject(configuration);
            String title = configurationJson.getString("Title");
            Context context = activity.getApplicationContext();
            final String packageName = context.getPackageName();
            Drawable icon = context.getPackageManager()
                    .getApplicationIcon(packageName);
            AATKitDebugScreenConfiguration actualConfiguration = new AATKitDebugScreenConfiguration(icon, title);
            actualConfiguration.setShowBundleId(configurationJson.getBoolean("ShowBundleId"));
            actualConfiguration.setShowTestMode(configurationJson.getBoolean("ShowTestMode"));
            actualConfiguration.setShowLoadedAndLoadingAds(configurationJson.getBoolean("ShowLoadedAndLoadingAds"));
            actualConfiguration.setShowAvailableNetworks(configurationJson.getBoolean("ShowAvailableNetworks"));
            actualConfiguration.setShowDisabledNetworks(configurationJson.getBoolean("ShowDisabledNetworks"));
            actualConfiguration.setShowRemovedNetworkSDKs(configurationJson.getBoolean("ShowRemovedNetworkSDKs"));
            actualConfiguration.setShowUnsupportedNetworks(configurationJson.getBoolean("ShowUnsupportedNetworks"));
            actualConfiguration.setShowExtraSDKs(configurationJson.getBoolean("ShowExtraSDKs"));
            actualConfiguration.setShowConsent(configurationJson.getBoolean("ShowConsent"));
            actualConfiguration.setShowAdvertisingId(configurationJson.getBoolean("ShowAdvertisingId"));
            actualConfiguration.setShowDeviceType(configurationJson.getBoolean("ShowDeviceType"));
            // ShowAppVersion, ShowDebugLogsToggle, ShowDeviceFilteredRulesToggle and ShowCloseButton
            // are not read: the SDK's debug screen has no such options.
            AATKit.configureDebugScreen(actualConfiguration);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "configureDebugScreen call error!", cause);
        }
    }

    /**
     * Creates the placement on the UI thread, stores it by name and returns the size Unity should
     * reserve, as width x height in pixels: dp sizes scaled by density for fixed banners, the
     * display size for fullscreen and rewarded, and 0x0 for multi-size or unknown codes. Returns
     * null when not ready or when creation throws. Creating a name again replaces the stored
     * placement.
     */
    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        log("createPlacement: " + placementName + " - " + placementSize);
        if (!isActivity() || !isAATKit()) {
            return null;
        }
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String sizeToReturn = "0x0";
                switch (placementSize) {
                    case Banner320x53:
                        // Example at density 2.625: 320 by 53 dp becomes 840x139, since 53 × 2.625
                        // = 139.125 rounds to 139.
                        sizeToReturn = getSizeInPixels(320, 53);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
                        break;
                    case Banner320x50:
                        sizeToReturn = getSizeInPixels(320, 50);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner320x50);
                        break;
                    case Banner768x90:
                        sizeToReturn = getSizeInPixels(768, 90);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
                        break;
                    case Banner300x250:
                        sizeToReturn = getSizeInPixels(300, 250);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner300x250);
                        break;
                    case BannerAuto:
                        sizeToReturn = createBannerAutoPlacement(placementName);
                        break;
                    // Multi-size banners have no fixed size, so 0x0 is returned and no view is
                    // attached here.
                    case MultiSizeBanner:
                        MultiSizeBannerPlacement multiSizePlacement =
                                AATKit.createMultiSizeBannerPlacement(placementName);
                        multiSizePlacement.setListener(createListener(placementName));
                        multiSizePlacement.setStatisticsListener(createStatisticsListener(placementName));
                        multiSizePlacements.put(placementName, multiSizePlacement);
                        break;
                    case Rewarded:
                        sizeToReturn = getDisplaySizeInPixels();
                        RewardedVideoPlacement rewardedVideoPlacement =
                                AATKit.createRewardedVideoPlacement(placementName);
                        rewardedVideoPlacement.setStatisticsListener(createStatisticsListener(placementName));
                        rewardedVideoPlacement.setListener(createListener(placementName));
                        rewardedVideoPlacements.put(placementName, rewardedVideoPlacement);
                        break;
                    case Fullscreen:
                        sizeToReturn = getDisplaySizeInPixels();
                        FullscreenPlacement fullscreenPlacement = AATKit.createFullscreenPlacement(placementName);
                        fullscreenPlacement.setStatisticsListener(createStatisticsListener(placementName));
                        fullscreenPlacement.setListener(createListener(placementName));
                        fullscreenPlacements.put(placementName, fullscreenPlacement);
                        break;
                    default:
                        Log.e(TAG, "createPlacement call error. Placement size: " + placementSize +
                                " is not supported.");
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
            Throwable cause = e.getCause();
            Log.e(TAG, "createPlacement call error!", cause);
        }
        return null;
    }

    /**
     * Creates a sticky banner and runs the shared setup, which attaches it to the layout and
     * aligns it.
     */
    @Nullable
    private void createBannerPlacement(String placementName, BannerPlacementSize size) {
        StickyBannerPlacement placement = AATKit.createStickyBannerPlacement(placementName, size);
        setupPlacement(placementName, placement);
    }

    /**
     * Tablets get the largest size the SDK allows in the current orientation, 768x90 when that is
     * the maximum and 320x53 otherwise; phones always get 320x53. Returns the density-scaled size
     * of the chosen banner.
     */
    @NonNull
    private String createBannerAutoPlacement(String placementName) {
        StickyBannerPlacement placement;
        String sizeToReturn;
        if (AATKit.isTablet(activity)) {
            int placementSize = determinePlacementSizeForTablet();
            if (placementSize == Banner768x90) {
                sizeToReturn = getSizeInPixels(768, 90);
                placement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
            } else {
                sizeToReturn = getSizeInPixels(320, 53);
                placement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
            }
            setupPlacement(placementName, placement);
        } else {
            sizeToReturn = getSizeInPixels(320, 53);
            placement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
            setupPlacement(placementName, placement);
        }
        return sizeToReturn;
    }

    /**
     * Order matters: the map entry comes first because alignBanner finds the view through it.
     * alignBanner then stores top-left params in placementsAddedToView, so a new banner shows at
     * the top left and is re-added on resume.
     */
    private void setupPlacement(String placementName, StickyBannerPlacement placement) {
        bannerPlacements.put(placementName, placement);
        placement.setListener(createListener(placementName));
        placement.setStatisticsListener(createStatisticsListener(placementName));
        addPlacementToView(placement);
        alignBanner(placementName, TopLeft, 0, 0);
    }

    /**
     * Returns this class's own size code, 1 for 768x90 or 0 for 320x53, chosen from the SDK's
     * maximum for the current orientation.
     */
    private int determinePlacementSizeForTablet() {
        final int placementSize;
        int orientation = activity.getResources()
                .getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizeLandscape(activity));
        } else {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizePortrait(activity));
        }
        return placementSize;
    }

    /**
     * Any maximum other than 768x90 maps to the 320x53 code.
     */
    private int detectMaxBannerSize(BannerPlacementSize maxBannerSize) {
        int placementSize;
        if (maxBannerSize == BannerPlacementSize.Banner768x90) {
            placementSize = Banner768x90;
        } else {
            placementSize = Banner320x53;
        }
        return placementSize;
    }

    /**
     * Each statistics callback becomes a Unity event named after it. Counts without a network send
     * just the placement name. Counts with a network send JSON: a click from AdMob on a placement
     * named Top gives {"PlacementName":"Top","AdNetwork":0}, and -1 stands for a network this
     * plugin has no index for.
     */
    @NonNull
    private AATKit.StatisticsListener createStatisticsListener(final String placementName) {
        return new AATKit.StatisticsListener() {
            @Override
            public void countedNimpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedNimpression", adNetwork);
            }

            @Override
            public void countedMediationCycle(Placement placement) {
                triggerEvent("countedMediationCycle");
            }

            @Override
            public void countedAdSpace(Placement placement) {
                triggerEvent("countedAdSpace");
            }

            private void triggerEvent(String eventName) {
                log(eventName + " placementName: " + placementName);
                aatkitEvent(eventName, placementName);
            }

            @Override
            public void countedRequest(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedRequest", adNetwork);
            }

            @Override
            public void countedResponse(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedResponse", adNetwork);
            }

            @Override
            public void countedImpression(Placement placement, AdNetwork adNetwork) {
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

            // A JSON error is only logged, so that event is not sent.
            private void triggerEvent(String eventName, AdNetwork adNetwork) {
                log(eventName + " placementName: " + placementName + " adNetwork: " + adNetwork);
                try {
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
                data.put("AdNetwork", actualAdNetwork != null ? actualAdNetwork.index : -1);
                return data;
            }
        };
    }

    /**
     * Uses independent checks, so every map holding the name gets its own listener; unknown names
     * are ignored.
     */
    public void aatkitSetImpressionListener(final String placementName) {
        log("setImpressionListener: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerPlacements.get(placementName) != null) {
                        StickyBannerPlacement placement = bannerPlacements.get(placementName);
                        placement.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (multiSizePlacements.get(placementName) != null) {
                        MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                        placement.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (fullscreenPlacements.get(placementName) != null) {
                        FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                        placement.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (appOpenAdPlacements.get(placementName) != null) {
                        AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                        placement.setImpressionListener(createImpressionListener(placementName));
                    }
                    if (rewardedVideoPlacements.get(placementName) != null) {
                        RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                        placement.setImpressionListener(createImpressionListener(placementName));
                    }
                }
            });
        }
    }

    /**
     * Each counted impression is sent as didCountImpression with the placement name, banner size,
     * network name and key, the plugin network index or -1, and the price data.
     */
    @NonNull
    private ImpressionListener createImpressionListener(final String placementName) {
        return new ImpressionListener() {
            @Override
            public void didCountImpression(Placement placement, AATKitImpression impression) {
                try {
                    JSONObject data = createData(placementName, impression);
                    aatkitEvent("didCountImpression", data.toString());
                } catch (JSONException e) {
                    log("didCountImpression error: " + e.getMessage());
                }
            }

            @NonNull
            private JSONObject createData(String placementName, AATKitImpression impression) throws JSONException {
                PriceInfo priceInfo = impression.getPriceInfo();
                double price = 0;
                String currencyCode = "";
                String precision = "";
                // Without price info the event is still sent, with price 0 and empty currency and
                // precision.
                if (priceInfo != null) {
                    price = priceInfo.getPrice();
                    currencyCode = priceInfo.getCurrency().name();
                    precision = priceInfo.getPrecisionType().name();
                }

                JSONObject data = new JSONObject();
                data.put("PlacementName", placementName);
                data.put("BannerSize", impression.getBannerSize() != null ? impression.getBannerSize() : "");
                data.put("AdNetworkName", impression.getAdNetworkName());
                data.put("NetworkKey", impression.getNetworkKey());
                AATKitAdNetwork actualAdNetwork = getAATKitAdNetworkFor(impression.getAdNetwork());
                data.put("AdNetwork", actualAdNetwork != null ? actualAdNetwork.index : -1);
                data.put("Price", price);
                data.put("CurrencyCode", currencyCode);
                data.put("Precision", precision);
                return data;
            }
        };
    }

    /**
     * Looks in the fullscreen and then the rewarded map, so the rewarded entry wins if both hold
     * the name, and returns the price data as JSON. Returns {} when there is no info, and an empty
     * string when not ready or on error.
     */
    @SuppressWarnings("ConstantConditions")
    public String aatkitGetAdInfo(final String placementName) {
        log("aatkitGetAdInfo: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return "";
        }
        FutureTask<String> futureResult = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AdInfo adInfo = null;
                if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    adInfo = placement.getAdInfo();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    adInfo = placement.getAdInfo();
                }
                String value = "{}";
                if (adInfo != null) {
                    value = createAdInfoData(adInfo).toString();
                }
                log("aatkitGetAdInfo value: " + value);
                return value;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "aatkitGetAdInfo call error!", cause);
        }
        return "";
    }

    /**
     * Missing price info leaves the price at 0 and both strings empty.
     */
    private JSONObject createAdInfoData(AdInfo adInfo) throws JSONException {
        double price = 0;
        String currencyCode = "";
        String precision = "";
        PriceInfo priceInfo = adInfo.getPriceInfo();
        if (priceInfo != null) {
            price = priceInfo.getPrice();
            currencyCode = priceInfo.getCurrency().name();
            precision = priceInfo.getPrecisionType().name();
        }
        JSONObject data = new JSONObject();
        data.put("Price", price);
        data.put("CurrencyCode", currencyCode);
        data.put("Precision", precision);
        return data;
    }

    private void addPlacementToView(StickyBannerPlacement placement) {
        View placementView = placement.getPlacementView();
        addPlacementToView(placementView);
    }

    // sizes in pixels
    private String getSizeInPixels(int width, int height) {
        // Rounds each scaled side separately; at density 2.0, 320 by 50 dp becomes 640x100.
        float density = activity.getApplicationContext()
                .getResources()
                .getDisplayMetrics()
                .density;
        int widthInPixels = Math.round(width * density);
        int heightInPixels = Math.round(height * density);
        return widthInPixels + "x" + heightInPixels;
    }

    /**
     * Returns the width and height that getMetrics reports for the default display, such as
     * 1080x2220.
     */
    private String getDisplaySizeInPixels() {
        WindowManager windowManager =
                activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return width + "x" + height;
    }

    /**
     * Adds to the activity's content FrameLayout only when the view exists and has no parent. This
     * makes repeated adds harmless and avoids the exception addView throws for a view that already
     * has a parent.
     */
    private void addPlacementToView(View placementView) {
        if (placementView != null && placementView.getParent() == null) {
            FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(
                    android.R.id.content);
            mainLayout.addView(placementView);
        }
    }

    /**
     * Creates the placement asynchronously and registers only the event listener, without a
     * statistics listener; nothing is returned to Unity.
     */
    public void aatkitCreateAppOpenAdPlacement(final String placementName) {
        log("aatkitCreateAppOpenAdPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppOpenAdPlacement placement = AATKit.createAppOpenAdPlacement(placementName);
                placement.setListener(createListener(placementName));
                appOpenAdPlacements.put(placementName, placement);
            }
        });
    }

    /**
     * Runs on the calling thread. Position 1 means bottom and any other number top;
     * MinDelayInSeconds is required. Applies to a sticky banner, else to a multi-size one, else to
     * nothing.
     */
    public void aatkitSetCollapsibleBannerOptions(String placementName, String options) {
        log("aatkitSetCollapsibleBannerOptions: " + placementName + "options: " + options);
        try {
            JSONObject optionsJson = new JSONObject(options);
            int minDelayInSeconds = optionsJson.getInt("MinDelayInSeconds");
            int positionRaw = optionsJson.getInt("Position");
            CollapsibleBannerOptions.CollapsiblePosition actualPosition =
                    positionRaw == 1 ?
                            CollapsibleBannerOptions.CollapsiblePosition.BOTTOM :
                            CollapsibleBannerOptions.CollapsiblePosition.TOP;
            CollapsibleBannerOptions actualOptions =
                    new CollapsibleBannerOptions(actualPosition, minDelayInSeconds);
            if (bannerPlacements.get(placementName) != null) {
                StickyBannerPlacement placement = bannerPlacements.get(placementName);
                placement.setCollapsibleBannerOptions(actualOptions);
            } else if (multiSizePlacements.get(placementName) != null) {
                MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                placement.setCollapsibleBannerOptions(actualOptions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "setCollapsibleBannerOptions call error!", cause);
        }
    }

    /**
     * Attaches the view, records the name for resume and restarts auto-reload if it was stored as
     * on.
     */
    public void aatkitAddPlacementToView(final String placementName) {
        log("addPlacementToView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addPlacement(placementName, null);
                // Storing null replaces params recorded by an earlier alignment, so resume re-adds
                // the view with the params it already holds.
                placementsAddedToView.put(placementName, null);
                // The null check comes first because unboxing a missing entry would throw.
                if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                    startPlacementAutoReload(placementName);
                }
            }
        });
    }

    /**
     * Handles sticky banners and loaded multi-size views; fullscreen-type placements have no view
     * here and are ignored.
     */
    private void addPlacement(String placementName, FrameLayout.LayoutParams layoutParams) {
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement placement = bannerPlacements.get(placementName);
            View placementView = placement.getPlacementView();
            addPlacementToView(placementView);
            if (layoutParams != null) {
                placementView.setLayoutParams(layoutParams);
            }
        } else if (loadedMultiSizeBanners.get(placementName) != null) {
            View placementView = loadedMultiSizeBanners.get(placementName);
            addPlacementToView(placementView);
            if (layoutParams != null) {
                placementView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Detaches the view, forgets it for resume and stops auto-reload if it was on. The true flag
     * stays set, so a later add restarts the reload.
     */
    public void aatkitRemovePlacementFromView(final String placementName) {
        log("removePlacementFromView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removePlacement(placementName);
                placementsAddedToView.remove(placementName);
                if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                    stopPlacementAutoReload(placementName);
                }
            }
        });
    }

    /**
     * removeView ignores a view that is not a child of the layout, so removing twice is harmless.
     */
    @SuppressWarnings("ConstantConditions")
    private void removePlacement(String placementName) {
        FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(
                android.R.id.content);
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement placement = bannerPlacements.get(placementName);
            View placementView = placement.getPlacementView();
            mainLayout.removeView(placementView);
        } else if (loadedMultiSizeBanners.get(placementName) != null) {
            View placementView = loadedMultiSizeBanners.get(placementName);
            mainLayout.removeView(placementView);
        }
    }

    /**
     * Stores true only when a placement was found, so unknown names are never restarted on resume.
     */
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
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

    /**
     * Stores false on success, which keeps the name out of the restart on resume.
     */
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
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

    /**
     * The first map holding the name wins; the result says whether any map did.
     */
    private boolean startPlacementAutoReload(String placementName) {
        boolean startedSuccessfully = false;
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement placement = bannerPlacements.get(placementName);
            placement.startAutoReload();
            startedSuccessfully = true;
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
            placement.startAutoReload();
            startedSuccessfully = true;
        } else if (fullscreenPlacements.get(placementName) != null) {
            FullscreenPlacement placement = fullscreenPlacements.get(placementName);
            placement.startAutoReload();
            startedSuccessfully = true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
            placement.startAutoReload();
            startedSuccessfully = true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
            placement.startAutoReload();
            startedSuccessfully = true;
        }
        return startedSuccessfully;
    }

    /**
     * Mirror of startPlacementAutoReload, with the same lookup order.
     */
    private Boolean stopPlacementAutoReload(String placementName) {
        boolean stoppedSuccessfully = false;
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement placement = bannerPlacements.get(placementName);
            placement.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
            placement.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (fullscreenPlacements.get(placementName) != null) {
            FullscreenPlacement placement = fullscreenPlacements.get(placementName);
            placement.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
            placement.stopAutoReload();
            stoppedSuccessfully = true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
            placement.stopAutoReload();
            stoppedSuccessfully = true;
        }
        return stoppedSuccessfully;
    }

    /**
     * Returns the SDK's reload result for the first map holding the name, and false when no map
     * holds it, when not ready or on error. Blocks until the UI thread answers.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    return placement.reload();
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    return placement.reload();
                } else if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    return placement.reload();
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    return placement.reload();
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    return placement.reload();
                }
                return false;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "reloadPlacement call error!", cause);
        }
        return false;
    }

    /**
     * forced reaches only sticky and multi-size banners; fullscreen, app-open and rewarded
     * placements use the plain reload.
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    return placement.reload(forced);
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    return placement.reload(forced);
                } else if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    return placement.reload();
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    return placement.reload();
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    return placement.reload();
                }
                return false;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "reloadPlacementForced call error!", cause);
        }
        return false;
    }

    /**
     * Same lookup as aatkitReloadPlacement; false also covers unknown names, not ready and errors.
     */
    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    return placement.hasAd();
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    return placement.hasAd();
                } else if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    return placement.hasAd();
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    return placement.hasAd();
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    return placement.hasAd();
                }
                return false;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "hasAdForPlacement call error!", cause);
        }
        return false;
    }

    /**
     * Only banner placements take an interval here. The call is not stored in
     * placementsAutoreload, so pause and resume do not stop or restart this reload.
     */
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    placement.startAutoReload(seconds);
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    placement.startAutoReload(seconds);
                }
            }
        });
    }

    /**
     * Uses zero offsets; see alignBanner.
     */
    public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
        log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, bannerAlignment, 0, 0);
            }
        });
    }

    public void aatkitSetPlacementAutoreloadInterval(final String placementName, final int interval) {
        log("aatkitSetPlacementAutoreloadInterval: " + placementName + " interval: " + interval);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).setAutoreloadInterval(interval);
                } else if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).setAutoreloadInterval(interval);
                }
            }
        });
    }

    public void aatkitMuteVideoAds(final boolean mute) {
        log("aatkitMuteVideoAds: " + mute);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.muteVideoAds(mute);
            }
        });
    }

    /**
     * Offsets are passed to alignBanner unchanged.
     */
    public void aatkitSetPlacementAlignmentWithOffsetInPixels(final String placementName,
                                                              final int bannerAlignment,
                                                              final int x,
                                                              final int y
    ) {
        log("aatkitSetPlacementAlignmentWithOffsetInPixels: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, bannerAlignment, x, y);
            }
        });
    }

    /**
     * Passes the offsets through exactly as the pixel variant does, with no density scaling.
     */
    public void aatkitSetPlacementAlignmentWithOffset(final String placementName,
                                                      final int bannerAlignment,
                                                      final int x,
                                                      final int y
    ) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, bannerAlignment, x, y);
            }
        });
    }

    /**
     * Builds fresh params from the alignment code and offsets, gives them to the view and stores
     * them for re-adds on resume. Only sticky banners are handled; other names are ignored.
     */
    private void alignBanner(String placementName, int bannerAlignment, int x, int y) {
        View placementView = null;
        StickyBannerPlacement placement;
        if (bannerPlacements.get(placementName) != null) {
            placement = bannerPlacements.get(placementName);
            placementView = placement.getPlacementView();
        }
        if (placementView != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
            setOffsetForLayoutParams(layoutParams, x, y);
            placementView.setLayoutParams(layoutParams);
            // The top inset is added after the params were handed to the view, to the same object,
            // so it is part of the stored params that resume reapplies. Example: bottom gravity
            // with y = -10 and a top inset of 63 gives bottomMargin 10 and topMargin 63.
            if (safeAreaInsets != null) {
                layoutParams.topMargin += safeAreaInsets.top;
            }
            placementsAddedToView.put(placementName, layoutParams);
        }
    }

    /**
     * Returns early on the calling thread unless the name is a multi-size placement with a loaded
     * view. The view is captured there, so the UI task aligns that view even if the map changes in
     * between.
     */
    public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + multiSizeAlignment);
        if (multiSizePlacements.get(placementName) == null) {
            return;
        }
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementName);
        if (!isActivity() || !isAATKit() || multiSizeBanner == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, 0, 0);
            }
        });
    }

    /**
     * Same checks as aatkitSetMultiSizeAlignment, with the offsets passed through.
     */
    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName,
                                                      final int multiSizeAlignment,
                                                      final int x,
                                                      final int y
    ) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + multiSizeAlignment + " - " + x + " - " + y);
        if (multiSizePlacements.get(placementName) == null) {
            return;
        }
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementName);
        if (!isActivity() || !isAATKit() || multiSizeBanner == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, x, y);
            }
        });
    }

    /**
     * Stores the params both for later position calls and for re-adds on resume.
     */
    private void alignMultiSizeBanner(
            BannerPlacementLayout multiSizeBanner, String placementName, int multiSizeAlignment, int x, int y) {
        if (multiSizePlacements.get(placementName) != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(multiSizeAlignment);
            setOffsetForLayoutParams(layoutParams, x, y);
            multiSizeBanner.setLayoutParams(layoutParams);
            multiSizeLayoutParams.put(placementName, layoutParams);
            placementsAddedToView.put(placementName, layoutParams);
        }
    }

    /**
     * Positive offsets set the left and top margins, negative ones the right and bottom, and zero
     * sets nothing. Example: x = -20 and y = 15 give rightMargin 20 and topMargin 15.
     */
    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, int x, int y) {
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

    /**
     * Wrap-content params with gravity from the alignment code; for example, 4 gives bottom and
     * horizontal center.
     */
    @NonNull
    private FrameLayout.LayoutParams switchLayoutParams(int bannerAlignment) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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

    /**
     * Places a sticky banner posX pixels from the left and posY from the bottom. These params are
     * not stored in placementsAddedToView, so a re-add on resume reapplies any params an earlier
     * alignment stored.
     */
    public void aatkitSetPlacementPositionInPixels(final String placementName, final int posX, final int posY) {
        log("setPlacementPositionInPixels: " + placementName + " - " + posX + "x" + posY);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    View placementView = placement.getPlacementView();
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    layoutParams.leftMargin = posX;
                    layoutParams.bottomMargin = posY;
                    placementView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Same as the pixel variant, but measured from the top left.
     */
    public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
        log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    View placementView = placement.getPlacementView();
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.leftMargin = posX;
                    layoutParams.topMargin = posY;
                    placementView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Needs the name to be a multi-size placement, but not a loaded view. The params are kept in
     * multiSizeLayoutParams even before a view exists, and later calls mutate that same object.
     */
    public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
        log("aatkitSetMultiSizePosition: " + posX + "x" + posY);
        final boolean containsPlacement = multiSizePlacements.containsKey(placementName);
        if (!isActivity() || !isAATKit() || !containsPlacement) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (multiSizePlacements.get(placementName) != null) {
                    FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementName);
                    if (layoutParams == null) {
                        layoutParams =
                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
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

    /**
     * Only fullscreen, rewarded and app-open placements can be shown; banners and unknown names
     * give false.
     */
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    return placement.show();
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    return placement.show();
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    return placement.show();
                }
                return false;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "showPlacement call error!", cause);
        }
        return false;
    }

    /**
     * False for banners, unknown names, when not ready or on error.
     */
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    return placement.isFrequencyCapReached();
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    return placement.isFrequencyCapReached();
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    return placement.isFrequencyCapReached();
                }
                return false;
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", cause);
        }
        return false;
    }

    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        final AATKitActivity aatKitActivity = this;
        // Read before isActivity refreshes the field, so the dialog gets the activity held from
        // before this call.
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }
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
            Throwable cause = e.getCause();
            Log.e(TAG, "showConsentDialogIfNeeded call error!", cause);
        }
        return false;
    }

    public boolean aatkitShowConsentDialogIfNeededOrRejected(final int daysAgo) {
        log("aatkitShowConsentDialogIfNeededOrRejected daysAgo: " + daysAgo);
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return aatKitActivity.showConsentDialogIfNeededOrRejected(daysAgo, currentActivity);
            }
        });
        activity.runOnUiThread(futureResult);
        try {
            return futureResult.get();
        } catch (Exception e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            Log.e(TAG, "aatkitShowConsentDialogIfNeededOrRejected call error!", cause);
        }
        return false;
    }

    public void aatkitEditConsentDialog() {
        log("aatkitEditConsentDialog");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aatKitActivity.editConsentDialog(currentActivity);
            }
        });
    }

    /**
     * Reloads the managed consent on the UI thread; nothing happens without a managed CMP.
     */
    public void aatkitReloadConsent() {
        log("aatkitEditConsentDialog");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                aatKitActivity.reloadConsent(currentActivity);
            }
        });
    }

    /**
     * Blocks for the SDK's answer; false also when not ready or on error.
     */
    public boolean aatkitIsConsentOptIn() {
        log("aatkitIsConsentOptIn");
        if (!isActivity() || !isAATKit()) {
            return false;
        }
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
            Throwable cause = e.getCause();
            Log.e(TAG, "aatkitIsConsentOptIn call error!", cause);
        }
        return false;
    }

    /**
     * Runs on the calling thread with no init check; the index must be in 0 to 28.
     */
    public void aatkitAddAdNetworkForKeywordTargeting(int network) {
        log("aatkitAddAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];
        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    public void aatkitRemoveAdNetworkForKeywordTargeting(int network) {
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];
        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    /**
     * Each of the 29 constants has a case, so the default branch is not reached for a non-null
     * argument.
     */
    private AdNetwork getAdNetworkFor(AATKitAdNetwork aatKitAdNetwork) {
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
            case FACEBOOK:
                adNetwork = AdNetwork.FACEBOOK;
                break;
            case UNITY:
                adNetwork = AdNetwork.UNITY;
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
            case PUBNATIVE:
                adNetwork = AdNetwork.PUBNATIVE;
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
            case IRONSOURCENEW:
                adNetwork = AdNetwork.IRONSOURCENEW;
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
            case SUPERAWESOME:
                adNetwork = AdNetwork.SUPERAWESOME;
                break;
            case ADMOBBIDDING:
                adNetwork = AdNetwork.ADMOBBIDDING;
                break;
            case DISPLAYIO:
                adNetwork = AdNetwork.DISPLAYIO;
                break;
            case METABIDDING:
                adNetwork = AdNetwork.METABIDDING;
                break;
            case MOLOCOBIDDING:
                adNetwork = AdNetwork.MOLOCOBIDDING;
                break;
            default:
                log("This network does not exist or it's not supported!");
                break;
        }
        return adNetwork;
    }

    /**
     * Maps SDK networks back to plugin indices; SDK values without a case give null, which callers
     * send as -1.
     */
    @SuppressWarnings("WeakerAccess")
    private AATKitAdNetwork getAATKitAdNetworkFor(AdNetwork adNetwork) {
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
            case FACEBOOK:
                aatKitAdNetwork = AATKitAdNetwork.FACEBOOK;
                break;
            case UNITY:
                aatKitAdNetwork = AATKitAdNetwork.UNITY;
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
            case PUBNATIVE:
                aatKitAdNetwork = AATKitAdNetwork.PUBNATIVE;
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
            case IRONSOURCENEW:
                aatKitAdNetwork = AATKitAdNetwork.IRONSOURCENEW;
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
            case SUPERAWESOME:
                aatKitAdNetwork = AATKitAdNetwork.SUPERAWESOME;
                break;
            case ADMOBBIDDING:
                aatKitAdNetwork = AATKitAdNetwork.ADMOBBIDDING;
                break;
            case DISPLAYIO:
                aatKitAdNetwork = AATKitAdNetwork.DISPLAYIO;
                break;
            case METABIDDING:
                aatKitAdNetwork = AATKitAdNetwork.METABIDDING;
                break;
            case MOLOCOBIDDING:
                aatKitAdNetwork = AATKitAdNetwork.MOLOCOBIDDING;
                break;
            default:
                log("This network does not exist or it's not supported!");
                break;
        }
        return aatKitAdNetwork;
    }

    /**
     * Runs on the calling thread without an init check and applies to the first map that holds the
     * name.
     */
    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo: " + placementName);
        if (bannerPlacements.get(placementName) != null) {
            StickyBannerPlacement placement = bannerPlacements.get(placementName);
            placement.setTargetingInfo(info);
        } else if (multiSizePlacements.get(placementName) != null) {
            MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
            placement.setTargetingInfo(info);
        } else if (fullscreenPlacements.get(placementName) != null) {
            FullscreenPlacement placement = fullscreenPlacements.get(placementName);
            placement.setTargetingInfo(info);
        } else if (appOpenAdPlacements.get(placementName) != null) {
            AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
            placement.setTargetingInfo(info);
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
            placement.setTargetingInfo(info);
        }
    }

    /**
     * Forwarded to the SDK-wide setter on the calling thread without an init check.
     */
    public void aatkitSetTargetingInfo(HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(info);
    }

    public void aatkitSetContentTargetingUrl(final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setContentTargetingUrl(url);
            }
        });
    }

    /**
     * Logs and does nothing when no map holds the name.
     */
    public void aatkitSetContentTargetingUrl(final String placementName, final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    placement.setContentTargetingUrl(url);
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    placement.setContentTargetingUrl(url);
                } else if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    placement.setContentTargetingUrl(url);
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    placement.setContentTargetingUrl(url);
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    placement.setContentTargetingUrl(url);
                } else {
                    log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
                }
            }
        });
    }

    /**
     * Expects {"List":[...]}. A parse error is logged and a missing List key is ignored; either
     * way nothing is set.
     */
    public void aatkitSetMultiContentTargetingUrls(final String placementName, final String urlsRaw) {
        log("setMultiContentTargetingUrls placementName: " + placementName + " urlsRaw: " + urlsRaw);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> urls;
                try {
                    urls = convertRawJsonToList(urlsRaw);
                } catch (JSONException e) {
                    log("Cannot convert raw JSON to list. Error: " + e.getMessage());
                    return;
                }
                if (urls == null) {
                    return;
                }
                if (bannerPlacements.get(placementName) != null) {
                    StickyBannerPlacement placement = bannerPlacements.get(placementName);
                    placement.setMultiContentTargetingUrls(urls);
                } else if (multiSizePlacements.get(placementName) != null) {
                    MultiSizeBannerPlacement placement = multiSizePlacements.get(placementName);
                    placement.setMultiContentTargetingUrls(urls);
                } else if (fullscreenPlacements.get(placementName) != null) {
                    FullscreenPlacement placement = fullscreenPlacements.get(placementName);
                    placement.setMultiContentTargetingUrls(urls);
                } else if (appOpenAdPlacements.get(placementName) != null) {
                    AppOpenAdPlacement placement = appOpenAdPlacements.get(placementName);
                    placement.setMultiContentTargetingUrls(urls);
                } else if (rewardedVideoPlacements.get(placementName) != null) {
                    RewardedVideoPlacement placement = rewardedVideoPlacements.get(placementName);
                    placement.setMultiContentTargetingUrls(urls);
                } else {
                    log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
                }
            }
        });
    }

    /**
     * Example: {"List":["a","b"]} gives a list of a and b; without a List key, null.
     */
    @Nullable
    private static List<String> convertRawJsonToList(String urlsRaw) throws JSONException {
        JSONObject urlsJson = new JSONObject(urlsRaw);
        if (!urlsJson.has("List")) {
            return null;
        }
        JSONArray jsonArray = urlsJson.getJSONArray("List");
        return convertJsonArrayToList(jsonArray);
    }

    @NonNull
    private static List<String> convertJsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    /**
     * Runs on the calling thread, applies only to sticky banners and skips unsupported gravity
     * codes.
     */
    public void aatkitSetPlacementContentGravity(String placementName, int gravity) {
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        int gravityForAATKitMethod = getGravityFor(gravity);
        if (bannerPlacements.get(placementName) != null && gravityForAATKitMethod != -1) {
            bannerPlacements.get(placementName).setContentGravity(gravityForAATKitMethod);
        }
    }

    /**
     * 0 gives TOP, 1 BOTTOM and 2 CENTER; -1 marks any other number as unsupported.
     */
    private int getGravityFor(int gravityInt) {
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
        }
        return gravity;
    }

    /**
     * Parses on the calling thread before the readiness check, so malformed JSON throws to the
     * caller even when the SDK is not ready. A missing UserId, YearOfBirth, Gender or Keywords
     * becomes null.
     */
    public void aatkitSetUserTargeting(final String userTargetingRaw) throws JSONException {
        log("aatkitSetUserTargeting userTargetingRaw: " + userTargetingRaw);
        JSONObject userTargetingJson = new JSONObject(userTargetingRaw);
        final String userId = userTargetingJson.has("UserId") ? userTargetingJson.getString("UserId") : null;
        final AATKitGender gender = getGender(userTargetingJson);
        final Integer yearOfBirth = userTargetingJson.has("YearOfBirth") ? userTargetingJson.getInt("YearOfBirth") : null;
        final List<String> keywordsList = getKeywordsList(userTargetingJson);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKitUserTargeting userTargeting = new AATKitUserTargeting(userId, gender, yearOfBirth, keywordsList);
                AATKit.setUserTargeting(userTargeting);
            }
        });
    }

    /**
     * Expects {"List":[{"LowerValue":0.5,"MappedValue":"m"}]}. A parse error is logged and nothing
     * is set.
     */
    public void aatkitSetDFPBiddingValues(final String values) {
        log("aatkitSetDFPBiddingValues values: " + values);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DFPBiddingValue> actualValues;
                try {
                    actualValues = convertRawJsonToDfpBiddingValuesList(values);
                } catch (JSONException e) {
                    log("Cannot convert raw JSON to list. Error: " + e.getMessage());
                    return;
                }
                if (actualValues == null) {
                    return;
                }
                AATKit.setDFPBiddingValues(actualValues);
            }
        });
    }

    public void aatkitSetDFPBiddingTargetingKey(final String key) {
        log("aatkitSetDFPBiddingTargetingKey " + key);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setDFPBiddingTargetingKey(key);
            }
        });
    }

    @Nullable
    private static List<DFPBiddingValue> convertRawJsonToDfpBiddingValuesList(String valuesRaw) throws JSONException {
        JSONObject valuesJson = new JSONObject(valuesRaw);
        if (!valuesJson.has("List")) {
            return null;
        }
        JSONArray jsonArray = valuesJson.getJSONArray("List");
        return convertJsonArrayToDfpBiddingValues(jsonArray);
    }

    /**
     * LowerValue and MappedValue are required in every element, so one bad element drops the whole
     * list.
     */
    private static List<DFPBiddingValue> convertJsonArrayToDfpBiddingValues(JSONArray jsonArray) throws JSONException {
        List<DFPBiddingValue> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject biddingValueRaw = jsonArray.getJSONObject(i);
            double lowerValue = biddingValueRaw.getDouble("LowerValue");
            String mappedValue = biddingValueRaw.getString("MappedValue");
            list.add(new DFPBiddingValue(lowerValue, mappedValue));
        }
        return list;
    }

    /**
     * Null when there is no Keywords key, and an empty list for an empty array.
     */
    @Nullable
    private static List<String> getKeywordsList(JSONObject userTargetingMap) throws JSONException {
        JSONArray keywordsArray =
                userTargetingMap.has("Keywords") ? userTargetingMap.getJSONArray("Keywords") : null;
        if (keywordsArray == null) {
            return null;
        }
        List<String> keywordsList = new ArrayList<>();
        for (int i = 0; i < keywordsArray.length(); i++) {
            keywordsList.add(keywordsArray.getString(i));
        }
        return keywordsList;
    }

    /**
     * 0 gives MALE, 1 FEMALE and 2 OTHER; a missing key or any other number gives null.
     */
    @Nullable
    private static AATKitGender getGender(JSONObject userTargetingMap) throws JSONException {
        final int genderInt = userTargetingMap.has("Gender") ? userTargetingMap.getInt("Gender") : -1;
        final AATKitGender gender;
        switch (genderInt) {
            case 0:
                gender = AATKitGender.MALE;
                break;
            case 1:
                gender = AATKitGender.FEMALE;
                break;
            case 2:
                gender = AATKitGender.OTHER;
                break;
            default:
                gender = null;
        }
        return gender;
    }

    /**
     * Vendor-consent answer: OBTAINED only for networks in the configured list, WITHHELD
     * otherwise, never UNKNOWN.
     */
    public NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        if (vendorConsentObtainedNetworks.contains(adNetwork)) {
            return NonIABConsent.OBTAINED;
        } else {
            return NonIABConsent.WITHHELD;
        }
    }

    public NonIABConsent getConsentForAddapptr() {
        return consentForAddapptr;
    }

    /**
     * Tells Unity whether the rules came from the server, as the text true or false.
     */
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        log("EventObtainedAdRules: " + fromTheServer);
        aatkitEvent("ObtainedAdRules", (fromTheServer ? "true" : "false"));
    }

    /**
     * Only logs, and only while debug logging is on.
     */
    public void aatkitUnknownBundleId() {
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    /**
     * All events go out here to the object named in aatkitInit; the method name is the event, and
     * the value is a string, empty or JSON.
     */
    private void aatkitEvent(String event, String value) {
        UnityPlayer.UnitySendMessage(aatkitObject, event, value);
    }

    /**
     * Each call makes a new AATKitListener for the name, linked back to this instance.
     */
    private AATKitListener createListener(String placementName) {
        return new AATKitListener(placementName, this);
    }
}
