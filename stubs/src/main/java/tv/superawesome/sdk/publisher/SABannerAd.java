// Stand-in for the SuperAwesome SDK's SABannerAd: only the members this project calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public class SABannerAd extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SAInterface listener;
    private boolean parentalGate;
    private boolean bumperPage;
    private int loadedPlacementId;
    private boolean playing;

    public SABannerAd(Context context) {
        super(context);
        super.setOnClickListener(v -> {
            SAInterface l = listener;
            if (playing && l != null) l.onEvent(loadedPlacementId, SAEvent.adClicked);
        });
    }

    public void setListener(SAInterface listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in the SuperAwesome SDK this selects the production ad server.
     */
    public void setConfigurationProduction() {
    }

    public void setParentalGate(boolean enabled) {
        this.parentalGate = enabled;
    }

    public void setBumperPage(boolean enabled) {
        this.bumperPage = enabled;
    }

    public void setColorTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setColorGray() {
        setBackgroundColor(Color.rgb(224, 224, 224));
    }

    public void load(final int placementId, String userId, Map<String, List<String>> keywords) {
        loadedPlacementId = 0;
        playing = false;
        mainHandler.post(() -> {
            SAInterface l = listener;
            if (l == null) return;
            if (!AwesomeAds.isInitialized() || placementId <= 0) {
                l.onEvent(placementId, SAEvent.adFailedToLoad);
            } else {
                loadedPlacementId = placementId;
                l.onEvent(placementId, SAEvent.adLoaded);
            }
        });
    }

    /** Shows the loaded banner in this view. */
    public void play(Context context) {
        final int placementId = loadedPlacementId;
        mainHandler.post(() -> {
            SAInterface l = listener;
            if (placementId <= 0) {
                if (l != null) l.onEvent(placementId, SAEvent.adFailedToShow);
                return;
            }
            playing = true;
            // adShown fires with nothing drawn into the view; the SuperAwesome SDK renders the
            // banner's creative first.
            if (l != null) l.onEvent(placementId, SAEvent.adShown);
        });
    }
}
