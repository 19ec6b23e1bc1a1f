/*
 * Connects a Unity game to the AATKit ad SDK on Android. The game calls the public aatkit* methods
 * with placement names and int codes, and this class turns them into AATKit placement ids, sizes,
 * network enums and consent objects. Most calls hop onto the UI thread with runOnUiThread; calls
 * that must return a value wrap the work in a FutureTask and block on get(). SDK callbacks (the
 * AATKit delegate, per-placement statistics listeners and consent delegates) come back as
 * UnitySendMessage events sent to the game object named in aatkitInit. Everything else needs
 * aatkitInit to have run first, and aatkitOnDestroy clears the placement state.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPOgury;
import com.unity3d.player.UnityPlayer;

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
 * Acts as the single receiver for AATKit delegate callbacks and both consent delegates, so it
 * holds all state shared between the game calls and the SDK events: name-to-id maps, auto-reload
 * flags, cached multi-size banners and their layout params.
 */
public class AATKitActivity implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate,
        VendorConsent.VendorConsentDelegate {

    private static final String TAG = "AATKitUnity";

    /**
     * Set only at the end of the init task on the UI thread and cleared in aatkitOnDestroy;
     * isAATKit needs both this flag and AATKit.isInitialized() to be true.
     */
    private boolean isInitialized = false;
    private boolean debugLog = false;
    /**
     * Becomes true only after init has called AATKit.onActivityResume itself, so lifecycle calls
     * that arrive before init are ignored rather than forwarded to an SDK that has not started.
     */
    private boolean onActivityResumeAlreadyCalled = false;
    private Activity activity;
    private String aatkitObject;
    /**
     * Holds the consent object that asked for UI until showConsentDialogIfNeeded uses it once and
     * clears it.
     */
    private ManagedConsent managedConsentNeedingUI;

    /**
     * Maps each placement name given by the game to the int id returned by AATKit.createPlacement;
     * each public placement method looks its id up here, and the callbacks search it in reverse to
     * turn an id back into a name.
     */
    private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
    /**
     * Tracks whether the game turned auto-reload on (true) or off (false) for a placement, so that
     * pause, resume, add and remove can stop and restart reloading without the game asking again.
     */
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();
    private HashMap<String, AATKitNativeAd> nativeAds = new HashMap<String, AATKitNativeAd>();

    /**
     * Keyed by placement id; keeps the latest multi-size banner layout delivered by the SDK so
     * that later position and alignment calls can move it.
     */
    private HashMap<Integer, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<Integer, BannerPlacementLayout>();
    /**
     * Keyed by placement id; keeps the layout params applied to multi-size banners so that a
     * banner delivered later reuses the position the game set earlier.
     */
    private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<Integer, FrameLayout.LayoutParams>();

    // App vendor list consent:
    private List<AdNetwork> vendorConsentObtainedNetworks = new LinkedList<>();
    /**
     * Returned by getConsentForAddapptr; replaced only when a vendor-consent configuration carries
     * the ConsentForAddapptr key.
     */
    private NonIABConsent consentForAddapptr = NonIABConsent.UNKNOWN;

    /**
     * Set by createCMPGoogle or createCMPOgury and kept across reconfigurations; the consent
     * dialog methods and the no-consent stop set act on it only when it is not null.
     */
    private ManagedConsent managedConsent;

    private static int nativeAdLastId = 0;

    // sizes
    private static final int Banner320x53 = 0;
    /**
     * Size codes are the int values the game passes to aatkitCreatePlacement; any code without a
     * matching case there, such as 4 or 8, creates nothing and logs an error.
     */
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int BannerAuto = 10;

    // alignments
    private static final int TopLeft = 0;
    /**
     * Alignment codes 0 to 5 are translated into FrameLayout gravity by switchLayoutParams.
     */
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    /**
     * Consent type codes read from the Type field of the Consent JSON object in
     * setRuntimeConfiguration.
     */
    private static final int ManagedConsentCMPGoogle = 0;
    private static final int ManagedConsentCMPOgury = 1;
    private static final int SimpleConsent = 2;
    private static final int VendorConsent = 3;

    /**
     * Platform codes read from the Platform key of the init JSON in setCustomConfiguration.
     */
    private static final int AndroidPlatform = 0;
    private static final int HuaweiPlatform = 1;

    private static final String VERSION = "2.21.5";

    /**
     * Network codes shared with the game. Incoming ints are resolved by ordinal through
     * values()[n], while outgoing events send the index field, so each constant's index must stay
     * equal to its position in this list.
     */
    private enum AATKitAdNetwork {

        ADCOLONY(0),
        ADMOB(1),
        ADX(2),
        AMAZONHB(3),
        APPLOVIN(4),
        APPNEXUS(5),
        CRITEOSDK(6),
        DFP(7),
        EMPTY(8),
        FACEBOOK(9),
        GENERICVAST(10),
        HUAWEI(11),
        INMOBI(12),
        MOPUB(13),
        OGURY(14),
        PUBNATIVE(15),
        RUBICON(16),
        SMAATO(17),
        SMARTAD(18),
        SMARTADSERVERDIRECT(19),
        SPOTX(20),
        TEADS(21),
        UNITYADS(22),
        YANDEX(23),
        BLUESTACK(24);

        /**
         * Sent to the game as the AdNetwork field of statistics events; for example INMOBI goes
         * out as 12.
         */
        private int index;

        AATKitAdNetwork(int index) {
            this.index = index;
        }
    }

    /**
     * Created lazily by instance() and also passed to AATKit as the delegate during init.
     */
    private static AATKitActivity sInstance;

    /**
     * Builds the shared instance on first call; later calls return the same object with its
     * placement maps intact.
     */
    public static AATKitActivity instance() {
        if (sInstance == null)
            sInstance = new AATKitActivity();
        return sInstance;
    }

    /**
     * Captures whatever activity Unity has at construction time; it may be null here, and
     * isActivity() reads it again before each use.
     */
    public AATKitActivity() {
        activity = UnityPlayer.currentActivity;
    }

    // Needs to be called from OnResume()
    public void aatkitOnResume() {
        log("onResume");

        // Before aatkitInit has run its task this flag is false, so a resume from the game's
        // lifecycle is dropped instead of reaching an uninitialised SDK.
        if (!onActivityResumeAlreadyCalled) {
            return;
        }

        if (!isActivity() || !isAATKit()) {
            return;
        }

        // AATKit lifecycle and reload calls are made on the UI thread, since the game calls in
        // from its own thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.onActivityResume(activity);
                startPlacementsAutoReload();
            }
        });
    }

    /**
     * Restarts reloading only for placements whose flag is true; a placement stopped explicitly
     * with aatkitStopPlacementAutoReload stays stopped across pause and resume.
     */
    private void startPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            // The map holds Boolean objects, and the cast unboxes them; every entry is written
            // with a literal true or false, so there are no nulls to unbox.
            if ((boolean) pairs.getValue()) {
                AATKit.startPlacementAutoReload(placementsMap.get(pairs.getKey()));
            }
        }
    }

    // Needs to be called from OnPause()
    public void aatkitOnPause() {
        log("onPause");

        // Same gate as in aatkitOnResume: nothing is forwarded until init has made its own
        // onActivityResume call.
        if (!onActivityResumeAlreadyCalled) {
            return;
        }

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.onActivityPause(activity);
                stopPlacementsAutoReload();
            }
        });
    }

    /**
     * Stops only placements flagged true, so resuming later restarts exactly the same set.
     */
    private void stopPlacementsAutoReload() {
        Iterator it = placementsAutoreload.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if ((boolean) pairs.getValue()) {
                AATKit.stopPlacementAutoReload(placementsMap.get(pairs.getKey()));
            }
        }
    }

    // Needs to be called from inside OnDestroy
    public void aatkitOnDestroy() {
        log("onDestroy");

        // Checks isAATKit first, so a second destroy after the flag has been cleared logs an error
        // and returns.
        if (!isAATKit() || !isActivity()) {
            return;
        }

        // Cleared at once on the calling thread so that any call arriving before the UI runnable
        // runs is refused by isAATKit; the runnable clears it again on the UI thread.
        isInitialized = false;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                isInitialized = false;
                AATKit.onActivityPause(activity);
                stopPlacementsAutoReload();
                // The maps are cleared after the stop pass because stopPlacementsAutoReload needs
                // them to find the ids; a later init starts with no known placements and no
                // auto-reload flags.
                placementsMap.clear();
                placementsAutoreload.clear();
                onActivityResumeAlreadyCalled = false;
                AATKit.destroy();
            }
        });
    }

    /**
     * Prints to logcat only after aatkitSetDebugEnabled; errors elsewhere go straight to Log.e and
     * are always printed.
     */
    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Re-reads UnityPlayer.currentActivity on each call and stores it in the field, so every
     * guarded method acts on the activity Unity currently has, not the one seen at construction.
     */
    private boolean isActivity() {

        activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return true;
        } else {
            Log.e(TAG, "Fatal error! Activity is null.");
            return false;
        }
    }

    /**
     * Both the flag kept by this class and the SDK's own state must be true; for example, after
     * aatkitOnDestroy the local flag alone makes this return false.
     */
    private boolean isAATKit() {
        if (isInitialized && AATKit.isInitialized()) {
            return true;
        } else {
            Log.e(TAG, "Fatal error! aatkit is not initialized!");
            return false;
        }
    }

    /**
     * The consent object is kept so that the next showConsentDialogIfNeeded shows this one, and
     * the game is told it should open the dialog; the event value is an empty string.
     */
    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        // Save the managedConsent object to restore it later
        managedConsentNeedingUI = managedConsent;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    /**
     * Forwards the CMP result to the game as one of four fixed strings matching the enum
     * constants.
     */
    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState resultInfo) {
        switch (resultInfo) {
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
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String message) {
        aatkitEvent("OnManagedConsentCMPFailedToLoad", message);
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String message) {
        aatkitEvent("OnManagedConsentCMPFailedToShow", message);
    }

    /**
     * Prefers the consent that asked for UI and clears it after one use, then falls back to the
     * configured managedConsent. Returns false only when neither exists; a true result means
     * showIfNeeded was called, not that a dialog appeared.
     */
    public boolean showConsentDialogIfNeeded(Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeeded(activity);
            managedConsentNeedingUI = null;
            return true;
        } else if (managedConsent != null) {
            managedConsent.showIfNeeded(activity);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the current consent type is simple or vendor, since only the two CMP types
     * set managedConsent.
     */
    public void editConsentDialog(Activity activity) {
        if (managedConsent != null) {
            managedConsent.editConsent(activity);
        }
    }

    /**
     * Like editConsentDialog, this applies only when a CMP-based consent was configured.
     */
    private void reloadConsent(Activity activity) {
        if (managedConsent != null) {
            managedConsent.reload(activity);
        }
    }

    /**
     * Estimates the screen diagonal in inches from pixel size and dpi. Example: 1080 by 1920
     * pixels at 480 dpi on both axes gives 2.25 by 4 inches, and the square root of 5.0625 plus 16
     * is about 4.59 inches.
     */
    @SuppressLint("NewApi")
    private double getDeviceScreenDiagonal(Activity activity) {

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float mWidthPixels = displayMetrics.widthPixels;
        float mHeightPixels = displayMetrics.heightPixels;
        // On API 14 to 16 the raw size is read by reflection because getMetrics leaves out system
        // decorations; if reflection fails, the getMetrics values are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                mWidthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                mHeightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (final Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // From API 17 getRealMetrics refreshes the dpi values and getRealSize gives the
                // full panel size; any exception leaves the earlier values in place.
                display.getRealMetrics(displayMetrics);

                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mWidthPixels = realSize.x;
                mHeightPixels = realSize.y;
            } catch (final Exception ignored) {
            }
        }

        float x, y;
        // Dividing pixels by dots per inch on each axis gives that side's length in inches.
        x = mWidthPixels / displayMetrics.xdpi;
        y = mHeightPixels / displayMetrics.ydpi;
        double diagonalInInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        return diagonalInInches;
    }

    /**
     * Linear search of placementsMap by value. It returns an empty string when no name maps to the
     * id, and if two names share an id the first one in HashMap order wins.
     */
    private String getPlacementNameById(int placementID) {
        String namePlacementToReturn = "";
        Iterator it = placementsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            int placementValue = ((Integer) pairs.getValue()).intValue();
            if (placementValue == placementID) {

                namePlacementToReturn = (String) pairs.getKey();
                break;
            }
        }
        return namePlacementToReturn;
    }

    // MARK: AATKit configuration

    public void aatkitInit(String obj, final String configuration) {
        // The game object name is stored before the activity check, so events can reach the game
        // even if this call returns early.
        Log.d(TAG, "init");

        aatkitObject = obj;        //aatkit game object - used to send messages

        if (!isActivity()) {
            return;
        }

        // A second call after the SDK is running does nothing, and the configuration passed to it
        // is not applied.
        if (!AATKit.isInitialized()) {
            // The task builds the configuration, starts the SDK and performs the first
            // onActivityResume. The resume flag and isInitialized are set only once every step has
            // succeeded, so a JSON or SDK exception leaves both false.
            FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // append plugin information to aatkit
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);

                    AATKitConfiguration aatKitConfiguration = new AATKitConfiguration(activity.getApplication());
                    // The delegate is the shared static instance, so callbacks reach the object
                    // returned by instance().
                    aatKitConfiguration.setDelegate(sInstance);

                    setCustomConfiguration(aatKitConfiguration, configuration);
                    AATKit.init(aatKitConfiguration);

                    // This first resume is made here because the game's own resume call was
                    // ignored while the flag below was still false.
                    AATKit.onActivityResume(activity);
                    onActivityResumeAlreadyCalled = true;

                    isInitialized = true;
                    return true;
                }
            });

            // If this call is already on the UI thread, runOnUiThread runs the task at once, so
            // get() returns without waiting; from any other thread, get() blocks until the UI
            // thread has run it.
            activity.runOnUiThread(futureResult);

            try {
                // The task either returns true or throws, so failures arrive through the catch
                // block as an ExecutionException.
                boolean isInited = futureResult.get();
                if (!isInited) {
                    Log.e(TAG, "Can't init aatkit!");
                }

            } catch (Exception e) { // InterruptedException and ExecutionException
                e.printStackTrace();
                // getCause() unwraps the exception thrown inside the task, for example a
                // JSONException from malformed configuration text.
                Throwable ex = e.getCause();
                Log.e(TAG, "init call error!", ex);
            }
        }
    }

    /**
     * Applies the keys that are allowed only at init, then the runtime keys shared with
     * reconfigure. Missing keys leave the SDK defaults, and a value of the wrong type throws
     * JSONException, which ends init.
     */
    private void setCustomConfiguration(AATKitConfiguration aatKitConfiguration, String configuration) throws JSONException {
        JSONObject jsonConfiguration = new JSONObject(configuration);

        if (jsonConfiguration.has("AlternativeBundleId")) {
            String alternativeBundleId = jsonConfiguration.getString("AlternativeBundleId");
            // An empty string is treated like an absent key, so the SDK keeps its own default.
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
            // 0 means no test account, so the setter is not called and test mode stays off.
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

            // Codes other than 0 and 1 are ignored and the configuration keeps its default
            // platform.
            switch (platform) {

                case AndroidPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.ANDROID);
                    break;
                case HuaweiPlatform:
                    aatKitConfiguration.setPlatform(AATKitConfiguration.Platform.HUAWEI);
                    break;
                default:
                    break;
            }
        }

        // Runtime settings and consent are applied last, on the same configuration object, before
        // AATKit.init reads it.
        setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
    }

    /**
     * Builds a fresh runtime configuration from the JSON and hands it to the running SDK; only the
     * keys read by setRuntimeConfiguration have any effect here.
     */
    public void aatkitReconfigureUsingConfiguration(final String configuration) {
        log("aatkitReconfigureUsingConfiguration");

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                JSONObject jsonConfiguration = null;
                try {
                    AATKitRuntimeConfiguration aatKitConfiguration = new AATKitRuntimeConfiguration();
                    jsonConfiguration = new JSONObject(configuration);
                    // The object is filled in before reconfigure is called, so AATKit receives the
                    // full set of settings at once.
                    setRuntimeConfiguration(aatKitConfiguration, jsonConfiguration);
                    AATKit.reconfigure(aatKitConfiguration);

                } catch (JSONException e) {
                    // Only JSONException is caught; a bad JSON text is logged and the SDK keeps
                    // its previous configuration.
                    Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                }
            }
        });
    }

    /**
     * Reads geo-location, consent-required and the Consent object. A Consent object without a Type
     * field is skipped entirely, and that includes its stop set.
     */
    private void setRuntimeConfiguration(AATKitRuntimeConfiguration aatKitConfiguration, JSONObject jsonConfiguration) throws JSONException {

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
            // Example: {"Type": 3, "ConsentForAddapptr": 0, "VendorConsentObtainedNetworks": [1,
            // 9]} selects vendor consent, marks the SDK's own consent obtained and grants two
            // networks.
            if (consent.has("Type")) {

                int consentType = consent.getInt("Type");
                switch (consentType) {

                    case ManagedConsentCMPGoogle:
                        createCMPGoogle(aatKitConfiguration);
                        break;
                    case ManagedConsentCMPOgury:
                        createCMPOgury(aatKitConfiguration, consent);
                        break;
                    case SimpleConsent:
                        createSimpleConsent(aatKitConfiguration, consent);
                        break;
                    case VendorConsent:
                        createVendorConsent(aatKitConfiguration, consent);
                        break;
                    default:
                        break;
                }
                // Runs for every consent type, but only acts when a CMP consent exists; because
                // managedConsent is kept from earlier configurations, a stop set can still apply
                // to an earlier CMP consent after switching to simple or vendor consent.
                setNoConsentNetworkStopSetIfNeeded(consent);
            }
        }
    }

    /**
     * The VendorConsent is given this object as its delegate, so the SDK asks getConsentForNetwork
     * and getConsentForAddapptr here. Keys absent from the JSON keep the values from any earlier
     * vendor configuration.
     */
    private void createVendorConsent(AATKitRuntimeConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        VendorConsent vendorConsent = new VendorConsent(this);
        aatKitConfiguration.setConsent(vendorConsent);

        if (consent.has("ConsentForAddapptr")) {
            setConsentForAddapptr(consent);
        }

        if (consent.has("VendorConsentObtainedNetworks")) {
            setObtainedNetworks(consent);
        }
    }

    /**
     * Codes outside 0 to 2 fall back to UNKNOWN in createNonIabConsent.
     */
    private void setConsentForAddapptr(JSONObject consent) throws JSONException {
        // 0 = obtained, 1 = unknown, 2 = withheld
        int nonIabConsent = consent.getInt("ConsentForAddapptr");
        consentForAddapptr = createNonIabConsent(nonIabConsent);
    }

    private void setObtainedNetworks(JSONObject consent) throws JSONException {

        // Cleared first so the JSON list replaces any earlier one instead of adding to it; an
        // empty array leaves every network withheld.
        vendorConsentObtainedNetworks.clear();

        // Example obtained networks from json config:
        // "VendorConsentObtainedNetworks": [0, 1, 4, 7, 9, 11, 12, 13, 15, 17, 19, 20, 24],
        JSONArray obtainedNetworksJson = consent.getJSONArray("VendorConsentObtainedNetworks");
        for (int i = 0; i < obtainedNetworksJson.length(); i++) {
            int networkIndex = obtainedNetworksJson.getInt(i);
            // The int is an ordinal into AATKitAdNetwork; a value outside 0 to 24 throws
            // ArrayIndexOutOfBoundsException and none of the later entries are read.
            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
            AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
            vendorConsentObtainedNetworks.add(adNetwork);
        }
    }

    /**
     * When AssetKeyCMPOgury is absent, an empty asset key is passed. The new ManagedConsent
     * replaces any earlier one and reports back through this object's delegate methods.
     */
    private void createCMPOgury(AATKitRuntimeConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        String assetKey = consent.has("AssetKeyCMPOgury") ? consent.getString("AssetKeyCMPOgury") : "";
        CMP cmp = new CMPOgury(activity.getApplication(), assetKey);
        managedConsent = new ManagedConsent(cmp, activity, this);
        aatKitConfiguration.setConsent(managedConsent);
    }

    /**
     * Needs only the activity; the ManagedConsent it builds replaces any earlier one and is what
     * the dialog methods act on afterwards.
     */
    private void createCMPGoogle(AATKitRuntimeConfiguration aatKitConfiguration) {
        CMP cmp = new CMPGoogle(activity);
        managedConsent = new ManagedConsent(cmp, activity, this);
        aatKitConfiguration.setConsent(managedConsent);
    }

    private void createSimpleConsent(AATKitRuntimeConfiguration aatKitConfiguration, JSONObject consent) throws JSONException {
        // A missing NonIABConsent key defaults to code 1, which maps to UNKNOWN.
        int nonIabConsent = consent.has("NonIABConsent") ? consent.getInt("NonIABConsent") : 1;
        NonIABConsent actualNonIabConsent = createNonIabConsent(nonIabConsent);
        aatKitConfiguration.setConsent(new SimpleConsent(actualNonIabConsent));
    }

    /**
     * Converts the network codes into a set and passes it to the CMP consent. An empty array or no
     * CMP consent leaves the consent's stop set as it was.
     */
    private void setNoConsentNetworkStopSetIfNeeded(JSONObject consent) throws JSONException {

        if ((managedConsent != null) && consent.has("NoConsentNetworkStopSet")) {

            // Example network indices from json config:
            // "NoConsentNetworkStopSet": [0, 1, 3, 4, 5],
            JSONArray noConsentNetworkStopSetJSONArray = consent.getJSONArray("NoConsentNetworkStopSet");
            Set<AdNetwork> noConsentNetworkStopSet = new HashSet<AdNetwork>();

            for (int i = 0; i < noConsentNetworkStopSetJSONArray.length(); i++) {
                int networkIndex = noConsentNetworkStopSetJSONArray.getInt(i);
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[networkIndex];
                AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                noConsentNetworkStopSet.add(adNetwork);
            }

            // Duplicate codes collapse in the HashSet; for example [0, 1, 1] yields two networks.
            if (!noConsentNetworkStopSet.isEmpty()) {
                managedConsent.setNoConsentNetworkStopSet(noConsentNetworkStopSet);
            }
        }
    }

    /**
     * Converts game codes to consent values: 0 to OBTAINED, 1 to UNKNOWN, 2 to WITHHELD, and any
     * other code to UNKNOWN through the initial value.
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
            default:
                break;
        }
        return actualNonIabConsent;
    }

    /**
     * Turns on this class's own debug logging; nothing in this class turns it back off. The adb
     * hint refers to the SDK's separate logging tag.
     */
    public void aatkitSetDebugEnabled() {
        if (!isActivity()) {
            return;
        }

        Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
        debugLog = true;
    }

    /**
     * Enables or disables the SDK's debug screen on the UI thread.
     */
    public void aatkitSetDebugShakeEnabled(final boolean enabled) {
        log("setDebugShakeEnabled = " + enabled);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (enabled) {
                    AATKit.enableDebugScreen();
                } else {
                    AATKit.disableDebugScreen();
                }
            }
        });
    }

    /**
     * Combines the plugin constant with the SDK's own version, as VERSION followed by "(internal
     * ...)" and the SDK version.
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
     * Blocks the caller until the UI thread has asked the SDK; returns false when the SDK is not
     * ready or the lookup throws.
     */
    public boolean aatkitIsNetworkEnabled(final int network) {

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {

                boolean value = false;
                // An out-of-range code throws inside the task, reaches the catch below as an
                // ExecutionException, and yields false.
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

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "isNetworkEnabled call error!", ex);
            return false;
        }
    }

    /**
     * Fire and forget: the caller gets no result, and an out-of-range network code throws on the
     * UI thread.
     */
    public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
        log("setNetworkEnabled " + network);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                AdNetwork adNetwork = getAdNetworkFor(aatkitNetwork);
                AATKit.setNetworkEnabled(adNetwork, enabled);
            }
        });
    }

    // MARK: AATKit placements
    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        log("createPlacement: " + placementName + " - " + placementSize);

        if (!isActivity() || !isAATKit()) {
            return null;
        }

        // Creates the placement on the UI thread and returns its expected size as a "WxH" pixel
        // string. Fixed banners are added to the screen at once; fullscreen and rewarded report
        // the display size; a multi-size banner stays "0x0" and reaches the screen only in
        // aatkitHaveAdForPlacementWithBannerView.
        FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                int placement;
                // Kept for multi-size banners and unsupported codes, so the game always gets a
                // size string when the task itself succeeds.
                String sizeToReturn = "0x0";

                switch (placementSize) {
                    case Banner320x53:
                        sizeToReturn = getSizeInPixels(320, 53);
                        placement = createPlacement(placementName, PlacementSize.Banner320x53);
                        // Banners are attached to the activity's content view as soon as they
                        // exist, so they show without a separate add call.
                        addPlacementToView(placement);

                        break;
                    case Banner768x90:
                        sizeToReturn = getSizeInPixels(768, 90);
                        placement = createPlacement(placementName, PlacementSize.Banner768x90);
                        addPlacementToView(placement);

                        break;
                    case Banner300x250:
                        sizeToReturn = getSizeInPixels(300, 250);
                        placement = createPlacement(placementName, PlacementSize.Banner300x250);
                        addPlacementToView(placement);

                        break;
                    // Fullscreen placements get no view here; they are shown later with
                    // aatkitShowPlacement.
                    case Fullscreen:
                        sizeToReturn = getDisplaySizeInPixels();
                        placement = createPlacement(placementName, PlacementSize.Fullscreen);
                        break;
                    case MultiSizeBanner:
                        createPlacement(placementName, PlacementSize.MultiSizeBanner);

                        break;
                    case Rewarded:
                        sizeToReturn = getDisplaySizeInPixels();
                        createPlacement(placementName, PlacementSize.RewardedVideo);
                        break;
                    case BannerAuto:
                        sizeToReturn = createBannerAutoPlacement(placementName);
                        break;
                    // No placement is created and nothing is stored in placementsMap, so later
                    // calls with this name find no id.
                    default:
                        Log.e(TAG, "createPlacement call error. Placement size: " + placementSize + " is not supported.");
                        break;
                }

                log("placement size: " + sizeToReturn);
                return sizeToReturn;
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            // A null result means the guard failed or the task threw; a string result means the UI
            // task finished.
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "createPlacement call error!", ex);
            return null;
        }
    }

    /**
     * On tablets the banner is the largest size the SDK allows for the current orientation; on
     * other devices it is always 320x53. The size is fixed at creation and is not recomputed when
     * the orientation changes.
     */
    @NonNull
    private String createBannerAutoPlacement(String placementName) {
        String sizeToReturn;
        int placement;
        if (AATKit.isTablet(activity)) {
            int placementSize = determinePlacementSizeForTablet();
            if (placementSize == Banner768x90) {
                sizeToReturn = getSizeInPixels(768, 90);
                placement = createPlacement(placementName, PlacementSize.Banner768x90);
            } else {
                sizeToReturn = getSizeInPixels(320, 53);
                placement = createPlacement(placementName, PlacementSize.Banner320x53);
            }
            addPlacementToView(placement);
        } else {
            sizeToReturn = getSizeInPixels(320, 53);
            placement = createPlacement(placementName, PlacementSize.Banner320x53);
            addPlacementToView(placement);
        }
        return sizeToReturn;
    }

    /**
     * Reads the orientation at call time; anything other than landscape, including undefined, uses
     * the portrait maximum.
     */
    private int determinePlacementSizeForTablet() {
        int placementSize;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizeLandscape(activity));
        } else {
            placementSize = detectMaxBannerSize(AATKit.maximumBannerSizePortrait(activity));
        }
        return placementSize;
    }

    /**
     * Only Banner768x90 counts as large; any other maximum the SDK reports falls back to the
     * 320x53 code.
     */
    private int detectMaxBannerSize(PlacementSize maxBannerSize) {
        int placementSize;
        if (maxBannerSize == PlacementSize.Banner768x90) {
            placementSize = Banner768x90;
        } else {
            placementSize = Banner320x53;
        }
        return placementSize;
    }

    /**
     * Registers the placement with a statistics listener that turns each SDK count into a game
     * event, then records the name-to-id mapping. Creating the same name twice overwrites the
     * stored id, so later calls reach the newer placement.
     */
    private int createPlacement(final String placementName, PlacementSize placementSize) {
        int placement = AATKit.createPlacement(placementName, placementSize, new AATKit.StatisticsListener() {
            public void countedAdSpace() {
                // The ad-space count carries only the placement name as its value, not JSON.
                triggerEvent("countedAdSpace");
            }

            @Override
            public void countedRequest(AdNetwork adNetwork) {
                triggerEvent("countedRequest", adNetwork);
            }

            @Override
            public void countedResponse(AdNetwork adNetwork) {
                triggerEvent("countedResponse", adNetwork);
            }

            @Override
            public void countedImpression(AdNetwork adNetwork) {
                triggerEvent("countedImpression", adNetwork);
            }

            @Override
            public void countedVimpression(AdNetwork adNetwork) {
                triggerEvent("countedVimpression", adNetwork);
            }

            @Override
            public void countedClick(AdNetwork adNetwork) {
                triggerEvent("countedClick", adNetwork);
            }

            private void triggerEvent(String eventName) {
                log(eventName + " placementName: " + placementName);
                aatkitEvent(eventName, placementName);
            }

            // Network counts send JSON such as {"PlacementName":"banner","AdNetwork":1}; if
            // building the JSON fails, the event is dropped and only logged.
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
                // -1 is sent when the SDK reports a network that has no mapping in
                // AATKitAdNetwork.
                data.put("AdNetwork", actualAdNetwork != null ? actualAdNetwork.index : -1);
                return data;
            }
        });

        // Stored only after the SDK returns an id, so statistics callbacks that arrive during
        // creation find no name through getPlacementNameById.
        placementsMap.put(placementName, placement);

        return placement;
    }

    /**
     * Resolves the SDK view for an id and attaches it; the id must belong to a placement that has
     * a view, as banners do.
     */
    private void addPlacementToView(int placement) {
        View placementView = AATKit.getPlacementView(placement);

        addPlacementToView(placementView);
    }

    /**
     * Converts dp to pixels with the display density. Example: 320 by 53 at density 2.625 gives
     * 840 by 139.125, rounded to "840x139".
     */
    private String getSizeInPixels(int width, int height) {
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        int widthInPixels = Math.round(width * density);
        int heightInPixels = Math.round(height * density);

        return widthInPixels + "x" + heightInPixels;
    }

    /**
     * Uses getMetrics, so on many devices the size leaves out system bars; it is the area the app
     * draws in, not the full panel.
     */
    private String getDisplaySizeInPixels() {

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return width + "x" + height;
    }

    /**
     * A view with a parent is skipped because adding it again would throw IllegalStateException;
     * this lets add be called repeatedly without harm.
     */
    private void addPlacementToView(View placementView) {
        if (placementView.getParent() == null) {
            FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            mainLayout.addView(placementView);
        }
    }

    /**
     * Reattaches a placement removed earlier and resumes its reloading only if the game had turned
     * auto-reload on. The name must have been created, because the map result is unboxed to int.
     */
    public void aatkitAddPlacementToView(final String placementName) {
        log("addPlacementToView: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                addPlacementToView(placementsMap.get(placementName));
                // Boolean.TRUE.equals treats a missing entry as false, so placements that never
                // had auto-reload set are not started.
                if (Boolean.TRUE.equals(placementsAutoreload.get(placementName))) {
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                }
            }
        });
    }

    /**
     * Detaches the banner view from the content layout and pauses its reloading, while keeping the
     * flag so aatkitAddPlacementToView can restart it.
     */
    public void aatkitRemovePlacementFromView(final String placementName) {
        log("removePlacementFromView: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
                // removeView does nothing if the view is not a child of this layout, so removing
                // twice is harmless.
                mainLayout.removeView(placementView);
                if (Boolean.TRUE.equals(placementsAutoreload.get(placementName))) {
                    AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                }
            }
        });
    }

    /**
     * Records the flag so that pause, resume, add and remove later stop and restart this
     * placement.
     */
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                placementsAutoreload.put(placementName, true);
            }
        });
    }

    /**
     * The false flag keeps pause and resume from restarting this placement until the game starts
     * it again.
     */
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                placementsAutoreload.put(placementName, false);
            }
        });
    }

    /**
     * Blocks for the SDK's result; false also comes back when the SDK is not ready or the call
     * throws.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.reloadPlacement(placementsMap.get(placementName));
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "reloadPlacement call error!", ex);
            return false;
        }
    }

    /**
     * Same as aatkitReloadPlacement but passes the forced flag through to the SDK.
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.reloadPlacement(placementsMap.get(placementName), forced);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "reloadPlacementForced call error!", ex);
            return false;
        }
    }

    /**
     * Blocks until the UI thread has asked the SDK whether an ad is loaded for this placement.
     */
    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.hasAdForPlacement(placementsMap.get(placementName));
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "hasAdForPlacement call error!", ex);
            return false;
        }
    }

    /**
     * Starts reloading with a custom interval but does not record the placement in
     * placementsAutoreload, so pause and resume do not stop or restart it.
     */
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
            }
        });
    }

    /**
     * Aligns with zero offset; alignBanner replaces the view's layout params entirely.
     */
    public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
        log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignBanner(placementName, bannerAlignment, 0, 0);
            }
        });
    }

    /**
     * Same as aatkitSetPlacementAlignmentWithOffset; both pass the offsets through to alignBanner
     * as pixels.
     */
    public void aatkitSetPlacementAlignmentWithOffsetInPixels(final String placementName, final int bannerAlignment,
                                                              final int x, final int y) {
        log("aatkitSetPlacementAlignmentWithOffsetInPixels: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignBanner(placementName, bannerAlignment, x, y);
            }
        });
    }

    /**
     * Offsets are passed unchanged as pixel margins, exactly as in the InPixels variant.
     */
    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int bannerAlignment,
                                                      final int x, final int y) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignBanner(placementName, bannerAlignment, x, y);
            }
        });
    }

    // x, y - in pixels
    private void alignBanner(String placementName, int bannerAlignment, int x, int y) {

        // Fresh params are built on each call, so margins from earlier positioning calls are
        // dropped. The name must exist, because the lookup is unboxed to int.
        int placement = placementsMap.get(placementName);
        View placementView = AATKit.getPlacementView(placement);
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        placementView.setLayoutParams(layoutParams);
    }

    public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + multiSizeAlignment);

        // The lookup runs on the calling thread before the guard checks, so an unknown name throws
        // here; a banner that has not loaded yet makes the call return without doing anything.
        int placement = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        if (!isActivity() || !isAATKit() || (multiSizeBanner == null)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, 0, 0);
            }
        });
    }

    /**
     * Same as aatkitSetMultiSizeAlignment, with a signed pixel offset applied through
     * setOffsetForLayoutParams.
     */
    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName,
                                                      final int multiSizeAlignment,
                                                      final int x, final int y) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + multiSizeAlignment + " - " + x + " - " + y);

        int placement = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        if (!isActivity() || !isAATKit() || (multiSizeBanner == null)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, x, y);
            }
        });
    }

    // x, y - in pixels
    private void alignMultiSizeBanner(BannerPlacementLayout multiSizeBanner, String placementName,
                                      int bannerAlignment, int x, int y) {
        // Fresh params replace whatever the banner had, including margins set by
        // aatkitSetMultiSizePosition.
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        multiSizeBanner.setLayoutParams(layoutParams);

        // The params are saved only once a banner has already stored params for this id, so a
        // banner the SDK delivers later keeps this alignment.
        int placement = placementsMap.get(placementName);
        if (multiSizeLayoutParams.containsKey(placement)) {
            multiSizeLayoutParams.put(placement, layoutParams);
        }
    }

    /**
     * The sign picks the edge: x = 20 sets a 20-pixel left margin, x = -20 a 20-pixel right
     * margin, and 0 sets neither; y works the same way with top and bottom.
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
     * Builds wrap-content params whose gravity matches the alignment code; a code outside 0 to 5
     * leaves the gravity at the FrameLayout default.
     */
    @NonNull
    private FrameLayout.LayoutParams switchLayoutParams(int bannerAlignment) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
     * Anchors the banner at the bottom-left corner, so posY is measured up from the bottom edge of
     * the content view.
     */
    public void aatkitSetPlacementPositionInPixels(final String placementName, final int posX, final int posY) {
        log("setPlacementPositionInPixels: " + placementName + " - " + posX + "x" + posY);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {

                View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
                android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

                // Bottom-left gravity is what makes bottomMargin take effect; with top gravity the
                // bottom margin would not move the view.
                layoutParams.gravity = (Gravity.BOTTOM | Gravity.LEFT);
                layoutParams.leftMargin = posX;
                layoutParams.bottomMargin = posY;

                placementView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Anchors at the top-left, so posX and posY are pixel distances from the content view's
     * top-left corner.
     */
    public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
        log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {

                View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
                android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
                layoutParams.leftMargin = posX;
                layoutParams.topMargin = posY;

                placementView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Works before the banner has loaded: the params are stored and reused when the SDK delivers
     * the banner. Unknown names return early because of the containsKey check.
     */
    public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
        log("aatkitSetMultiSizePosition: " + posX + "x" + posY);

        final boolean containsPlacement = placementsMap.containsKey(placementName);
        if (!isActivity() || !isAATKit() || !containsPlacement) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {

                int placement = placementsMap.get(placementName);
                android.widget.FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placement);
                // The first position call creates and stores the params; later calls change that
                // same object in place.
                if (layoutParams == null) {
                    layoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                    multiSizeLayoutParams.put(placement, layoutParams);
                }

                // Only gravity, left and top are written, so right or bottom margins left by an
                // earlier offset alignment stay on the shared params object.
                layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
                layoutParams.leftMargin = posX;
                layoutParams.topMargin = posY;

                BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
                if (multiSizeBanner != null) {
                    multiSizeBanner.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Blocks for the SDK's show result; used mainly for fullscreen and rewarded placements.
     */
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.showPlacement(placementsMap.get(placementName));
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "showPlacement call error!", ex);
            return false;
        }
    }

    /**
     * Blocks for the SDK's answer; false also comes back when the SDK is not ready or the call
     * throws.
     */
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);

        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AATKit.isFrequencyCapReachedForPlacement(placementsMap.get(placementName));
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", ex);
            return false;
        }
    }

    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        final AATKitActivity aatKitActivity = this;
        // Captured before isActivity() refreshes the activity field, so the dialog uses the
        // activity stored by an earlier call.
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return aatKitActivity.showConsentDialogIfNeeded(currentActivity);
            }
        });

        activity.runOnUiThread(futureResult);

        try {
            return futureResult.get();

        } catch (Exception e) { // InterruptedException and ExecutionException
            e.printStackTrace();
            Throwable ex = e.getCause();
            Log.e(TAG, "showConsentDialogIfNeeded call error!", ex);
            return false;
        }
    }

    /**
     * Runs asynchronously and does nothing unless a CMP-based consent was configured.
     */
    public void aatkitEditConsentDialog() {
        log("aatkitEditConsentDialog");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                aatKitActivity.editConsentDialog(currentActivity);
            }
        });
    }

    /**
     * Reloads the CMP consent on the UI thread; like edit, this needs a CMP-based consent to
     * exist.
     */
    public void aatkitReloadConsent() {
        log("aatkitEditConsentDialog");
        final AATKitActivity aatKitActivity = this;
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                aatKitActivity.reloadConsent(currentActivity);
            }
        });
    }

    /**
     * Runs on the calling thread without the activity or init checks; an out-of-range code throws
     * ArrayIndexOutOfBoundsException.
     */
    public void aatkitAddAdNetworkForKeywordTargeting(int network) {
        log("aatkitAddAdNetworkForKeywordTargeting: " + network);

        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];
        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    /**
     * Mirrors the add call, and has the same thread and index behaviour.
     */
    public void aatkitRemoveAdNetworkForKeywordTargeting(int network) {
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);

        AATKitAdNetwork aatKitAdNetwork = AATKitAdNetwork.values()[network];

        AdNetwork adNetwork = getAdNetworkFor(aatKitAdNetwork);
        if (adNetwork != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
        }
    }

    /**
     * Maps each game code constant to the SDK's AdNetwork of the same name; every constant has a
     * case, so null appears only through the default branch.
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
            case ADX:
                adNetwork = AdNetwork.ADX;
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
            case UNITYADS:
                adNetwork = AdNetwork.UNITYADS;
                break;
            case ADCOLONY:
                adNetwork = AdNetwork.ADCOLONY;
                break;
            case MOPUB:
                adNetwork = AdNetwork.MOPUB;
                break;
            case APPNEXUS:
                adNetwork = AdNetwork.APPNEXUS;
                break;
            case OGURY:
                adNetwork = AdNetwork.OGURY;
                break;
            case SPOTX:
                adNetwork = AdNetwork.SPOTX;
                break;
            case GENERICVAST:
                adNetwork = AdNetwork.GENERICVAST;
                break;
            case RUBICON:
                adNetwork = AdNetwork.RUBICON;
                break;
            case YANDEX:
                adNetwork = AdNetwork.YANDEX;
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
            default:
                log("This network does not exist or it's not supported!");
                break;
        }

        return adNetwork;
    }

    /**
     * The reverse of getAdNetworkFor. SDK networks with no match here return null, and statistics
     * events then report -1.
     */
    private AATKitAdNetwork getAATKitAdNetworkFor(AdNetwork adNetwork) {
        AATKitAdNetwork aatKitAdNetwork = null;
        switch (adNetwork) {
            case INMOBI:
                aatKitAdNetwork = AATKitAdNetwork.INMOBI;
                break;
            case ADMOB:
                aatKitAdNetwork = AATKitAdNetwork.ADMOB;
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
            case ADX:
                aatKitAdNetwork = AATKitAdNetwork.ADX;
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
            case UNITYADS:
                aatKitAdNetwork = AATKitAdNetwork.UNITYADS;
                break;
            case ADCOLONY:
                aatKitAdNetwork = AATKitAdNetwork.ADCOLONY;
                break;
            case MOPUB:
                aatKitAdNetwork = AATKitAdNetwork.MOPUB;
                break;
            case APPNEXUS:
                aatKitAdNetwork = AATKitAdNetwork.APPNEXUS;
                break;
            case OGURY:
                aatKitAdNetwork = AATKitAdNetwork.OGURY;
                break;
            case SPOTX:
                aatKitAdNetwork = AATKitAdNetwork.SPOTX;
                break;
            case GENERICVAST:
                aatKitAdNetwork = AATKitAdNetwork.GENERICVAST;
                break;
            case RUBICON:
                aatKitAdNetwork = AATKitAdNetwork.RUBICON;
                break;
            case YANDEX:
                aatKitAdNetwork = AATKitAdNetwork.YANDEX;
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
            default:
                log("This network does not exist or it's not supported!");
                break;
        }

        return aatKitAdNetwork;
    }

    /**
     * Unknown names are ignored without a log; the call runs on the calling thread without the
     * init checks.
     */
    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo: " + placementName);
        if (placementsMap.containsKey(placementName)) {
            int placement = placementsMap.get(placementName);
            AATKit.setTargetingInfo(placement, info);
        }
    }

    /**
     * Sets app-wide targeting, with no guard and no thread hop.
     */
    public void aatkitSetTargetingInfo(HashMap<String, List<String>> info) {
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(info);
    }

    /**
     * Sets the app-wide content URL on the UI thread.
     */
    public void aatkitSetContentTargetingUrl(final String url) {
        log("aatkitSetContentTargetingUrl");

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AATKit.setContentTargetingUrl(url);
            }
        });
    }

    /**
     * The name is looked up inside the UI runnable, so a placement created by a task queued
     * earlier on the UI thread is already known here.
     */
    public void aatkitSetContentTargetingUrl(final String placementName, final String url) {
        log("aatkitSetContentTargetingUrl");

        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (placementsMap.containsKey(placementName)) {
                    int placementId = placementsMap.get(placementName);
                    AATKit.setContentTargetingUrl(placementId, url);
                } else {
                    log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
                }
            }
        });
    }

    /**
     * Unknown placements and unsupported gravity codes are both skipped, so the SDK is only called
     * with a valid id and gravity.
     */
    public void aatkitSetPlacementContentGravity(String placementName, int gravityInt) {
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravityInt);

        if (placementsMap.containsKey(placementName)) {
            int gravity = getGravityFor(gravityInt);
            // skip the call if the gravity is not supported
            if (gravity != -1) {
                int placementId = placementsMap.get(placementName);
                AATKit.setPlacementContentGravity(placementId, gravity);
            }
        }
    }

    /**
     * 0, 1 and 2 map to TOP, BOTTOM and CENTER; -1 marks any other code as unsupported, and the
     * caller skips it.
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
                break;
        }
        return gravity;
    }

    /**
     * Called by the SDK through VendorConsent; only networks in the last obtained list get
     * OBTAINED, and every other network, including all of them before any vendor configuration,
     * gets WITHHELD.
     */
    public NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        if (vendorConsentObtainedNetworks.contains(adNetwork)) {
            return NonIABConsent.OBTAINED;
        }
        return NonIABConsent.WITHHELD;
    }

    /**
     * Returns UNKNOWN until a vendor configuration has provided ConsentForAddapptr.
     */
    public NonIABConsent getConsentForAddapptr() {
        return consentForAddapptr;
    }

    // MARK: AATKit.Delegate (AddApptr aatkit system events)

    @Override
    public void aatkitHaveAd(int placement) {
        // Each simple delegate event sends the placement name, which is empty when the id is not
        // in placementsMap.
        log("EventHaveAd: " + getPlacementNameById(placement));
        aatkitEvent("OnHaveAd", getPlacementNameById(placement));
    }

    /**
     * Multi-size banners reach the screen here rather than at creation. The layout is added using
     * any params stored for this id, and bottom-centre is the default the first time.
     */
    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placement, final BannerPlacementLayout bannerPlacementLayout) {
        log("EventHaveAdForPlacementWithBannerView: placement=" + getPlacementNameById(placement)
                + " bannerPlacementLayout " + bannerPlacementLayout.toString());
        // Cache multi size banners so their position can be changed later using 'aatkitSetMultiSizePosition'
        BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placement);
        // The previous layout for the same placement is destroyed before the new one replaces it
        // in the cache.
        if (multiSizeBanner != null) {
            multiSizeBanner.destroy();
        }
        loadedMultiSizeBanners.put(placement, bannerPlacementLayout);

        FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Params stored earlier by aatkitSetMultiSizePosition or an alignment call are reused, so
        // each newly delivered banner appears where the game last put it.
        android.widget.FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placement);
        if (layoutParams == null) {
            layoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            multiSizeLayoutParams.put(placement, layoutParams);
        }
        // Adds the new layout to the content view and then tells the game that a multi-size ad has
        // arrived.
        mainLayout.addView(bannerPlacementLayout, layoutParams);

        aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placement));
    }

    /**
     * VAST ad data delivered by the SDK is dropped, and no event is sent to the game.
     */
    @Override
    public void aatkitHaveVASTAd(int i, VASTAdData vastAdData) {
        // VAST ads are not handled
    }

    /**
     * Only logged, and only when debug logging is on; the game gets no event.
     */
    public void aatkitUnknownBundleId() {
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    /**
     * Returns the popup's content only when it is a BannerPlacementLayout, and null otherwise.
     */
    private BannerPlacementLayout getBannerPlacementLayout(PopupWindow popupWindow) {
        BannerPlacementLayout multiSizeBannerView = null;
        View v = popupWindow.getContentView();
        if (v instanceof BannerPlacementLayout) {
            multiSizeBannerView = (BannerPlacementLayout) v;
        }
        return multiSizeBannerView;
    }

    /**
     * Tells the game that no ad could be loaded for the placement, by name.
     */
    @Override
    public void aatkitNoAd(int placement) {
        log("EventNoAds: " + getPlacementNameById(placement));
        aatkitEvent("OnNoAd", getPlacementNameById(placement));
    }

    /**
     * Sent when the SDK is about to show an ad over the game, so the game can pause.
     */
    @Override
    public void aatkitPauseForAd(int placement) {
        log("EventPauseForAd: " + getPlacementNameById(placement));
        aatkitEvent("OnPauseForAd", getPlacementNameById(placement));
    }

    /**
     * Sent when the ad closes, so the game can resume.
     */
    @Override
    public void aatkitResumeAfterAd(int placement) {
        log("EventResumeAfterAd: " + getPlacementNameById(placement));
        aatkitEvent("OnResumeAfterAd", getPlacementNameById(placement));
    }

    /**
     * Forwards the SDK's empty-showing notice to the game with the placement name.
     */
    @Override
    public void aatkitShowingEmpty(int placement) {
        log("EventShowingEmpty: " + getPlacementNameById(placement));
        aatkitEvent("OnShowingEmpty", getPlacementNameById(placement));
    }

    /**
     * The reward payload is JSON built by createIncentiveDataJson; a JSON error still sends
     * whatever was built before it.
     */
    @Override
    public void aatkitUserEarnedIncentive(int placement, AATKitReward aatKitReward) {
        log("EventUserEarnedIncentive: " + getPlacementNameById(placement) + " aatKitReward: " + aatKitReward);
        JSONObject incentiveData = createIncentiveDataJson(placement, aatKitReward);
        log("EventUserEarnedIncentive incentiveDataJson: " + incentiveData.toString());
        aatkitEvent("OnUserEarnedIncentive", incentiveData.toString());
    }

    /**
     * Builds {"Reward":{"Name":...,"Value":...},"PlacementName":...}; Reward is left out when the
     * SDK passes no reward, and a JSONException returns the object built so far.
     */
    private JSONObject createIncentiveDataJson(int placement, AATKitReward aatKitReward) {
        JSONObject incentiveData = new JSONObject();
        try {
            if (aatKitReward != null) {
                JSONObject reward = new JSONObject();
                reward.put("Name", aatKitReward.getName());
                reward.put("Value", aatKitReward.getValue());
                incentiveData.put("Reward", reward);
            }
            incentiveData.put("PlacementName", getPlacementNameById(placement));
        } catch (JSONException e) {
            log("EventUserEarnedIncentive error: " + e.getMessage());
        }
        return incentiveData;
    }

    /**
     * Sends "true" when the rules came from the server and "false" otherwise, as a string, because
     * UnitySendMessage carries only strings.
     */
    @Override
    public void aatkitObtainedAdRules(boolean fromTheServer) {
        log("EventObtainedAdRules: " + fromTheServer);
        aatkitEvent("ObtainedAdRules", fromTheServer ? "true" : "false");
    }

    /**
     * UnitySendMessage calls the method named by message on the game object named in aatkitInit,
     * with value as its single string argument.
     */
    private void aatkitEvent(String message, String value) {
        UnityPlayer.UnitySendMessage(aatkitObject, message, value);
    }
}
