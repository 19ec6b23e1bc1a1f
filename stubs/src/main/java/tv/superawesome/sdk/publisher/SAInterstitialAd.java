// Stand-in for the SuperAwesome SDK's SAInterstitialAd: only the members this project calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SAInterstitialAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<Integer> LOADED = new HashSet<>();
    private static volatile SAInterface listener;
    private static volatile boolean parentalGate;
    private static volatile boolean bumperPage;
    private static volatile String orientation = "any";
    private static volatile String closeButton = "disabled";

    public static void setConfigurationProduction() {
    }

    public static void setParentalGate(boolean enabled) {
        parentalGate = enabled;
    }

    public static void setBumperPage(boolean enabled) {
        bumperPage = enabled;
    }

    public static void setOrientationPortrait() {
        orientation = "portrait";
    }

    public static void setOrientationLandscape() {
        orientation = "landscape";
    }

    public static void setOrientationAny() {
        orientation = "any";
    }

    public static void enableCloseButton() {
        closeButton = "enabled";
    }

    public static void enableCloseButtonNoDelay() {
        closeButton = "enabled_no_delay";
    }

    public static void setListener(SAInterface saInterface) {
        listener = saInterface;
    }

    /**
     * Unlike the SuperAwesome SDK, no network request is made: once AwesomeAds reports
     * initialized, any positive placement id loads on the next main-loop turn.
     */
    public static void load(final int placementId, Context context, String userId, Map<String, List<String>> keywords) {
        MAIN.post(() -> {
            SAInterface l = listener;
            if (!AwesomeAds.isInitialized() || placementId <= 0) {
                if (l != null) l.onEvent(placementId, SAEvent.adFailedToLoad);
                return;
            }
            synchronized (LOADED) {
                LOADED.add(placementId);
            }
            if (l != null) l.onEvent(placementId, SAEvent.adLoaded);
        });
    }

    public static boolean hasAdAvailable(int placementId) {
        synchronized (LOADED) {
            return LOADED.contains(placementId);
        }
    }

    /** Shows the loaded ad: reports it shown, then closed. */
    public static void play(final int placementId, Context context) {
        final boolean available;
        synchronized (LOADED) {
            available = LOADED.remove(placementId);
        }
        // Unlike the real SDK, nothing is displayed and both events fire back to back; the gate,
        // bumper and orientation settings above have no effect.
        MAIN.post(() -> {
            SAInterface l = listener;
            if (l == null) return;
            if (!available) {
                l.onEvent(placementId, SAEvent.adFailedToShow);
                return;
            }
            l.onEvent(placementId, SAEvent.adShown);
            l.onEvent(placementId, SAEvent.adClosed);
        });
    }
}
