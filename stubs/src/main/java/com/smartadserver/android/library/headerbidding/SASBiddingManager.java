// Stand-in for the Smart AdServer SDK's SASBiddingManager: only the members this project calls.
package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.util.SASConfiguration;

import java.util.Objects;

public class SASBiddingManager {

    /** Told the outcome of load(). */
    public interface SASBiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse biddingAdResponse);

        void onBiddingManagerAdFailedToLoad(Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement adPlacement;
    private final SASBiddingFormatType formatType;
    private final String currency;
    private final SASBiddingManagerListener listener;

    public SASBiddingManager(Context context, SASAdPlacement adPlacement, SASBiddingFormatType formatType,
                             String currency, SASBiddingManagerListener listener) {
        // The context is ignored.
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        this.currency = currency;
        this.listener = listener;
    }

    public void load() {
        // No bid request reaches a server here, unlike the Smart SDK; for example, h % 1000 = 249
        // gives a CPM of 2.50.
        final String error = adPlacement == null ? "No placement"
                : !SASConfiguration.getSharedInstance().isConfigured() ? "SDK not configured"
                : currency == null || currency.isEmpty() ? "No currency"
                : adPlacement.validationError();
        mainHandler.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onBiddingManagerAdFailedToLoad(new Exception(error));
            } else {
                // The CPM is derived from the placement: 0.01 * (1 + h % 1000) with h its ids' hash.
                int h = Objects.hash(adPlacement.getSiteId(), adPlacement.getPageId(), adPlacement.getFormatId());
                listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(adPlacement, formatType,
                        new SASBiddingAdPrice((1 + Math.floorMod(h, 1000)) / 100.0, currency)));
            }
        });
    }
}
