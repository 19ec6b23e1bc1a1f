// Stand-in for the Gravite RTB SDK's auction: the plain local auction behind the stand-in ad classes.
package com.rtb.sdk;

import android.os.Handler;
import android.os.Looper;

import com.rtb.sdk.protocols.RTBBidderExtraInfo;
import com.rtb.sdk.protocols.RTBDSP;
import com.rtb.sdk.protocols.RTBDSPAdProtocol;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One auction, run on the main looper from its input alone (nothing leaves the device):
 * <ul>
 * <li>An empty bundle id or a placement id below 1 fails the auction.</li>
 * <li>The SDK's own (house, "Gravite") demand always bids {@code 0.01 * (1 + placementId % 1000)}
 * USD CPM.</li>
 * <li>Each registered bidder is asked for signals through {@link RTBDSP#loadSignals()}; a bidder
 * that answers {@link RTBDSPDelegate#didCollectSignals} bids
 * {@code 0.01 * (1 + h % 1000)} USD CPM, where h is a stable hash of its name and its signals.
 * A bidder that fails, or has not answered within {@link #SIGNALS_TIMEOUT_MS}, does not bid.</li>
 * <li>The highest bid wins; on a tie the earlier one (house first, then bidders in list order)
 * wins.</li>
 * </ul>
 */
final class RTBAuction {
    static final String HOUSE_BIDDER = "Gravite";
    static final long SIGNALS_TIMEOUT_MS = 3000L;
    static final long RENDER_TIMEOUT_MS = 10000L;

    interface Listener {
        void onFailed(String errorMessage);

        /** The SDK's own demand won; the SDK renders the ad itself. */
        void onHouseWon(RTBBidInfo bid);

        /** A bidder won; the caller lets it render {@code creative}. */
        void onBidderWon(RTBDSPAdProtocol bidder, RTBBidInfo bid, String creative);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int placementId;
    private final String bundleId;
    private final List<RTBDSPAdProtocol> bidders;
    private final Listener listener;
    private final Map<RTBDSP, Double> bids = new IdentityHashMap<>();
    private final Map<RTBDSP, Boolean> answered = new IdentityHashMap<>();
    private final Runnable timeout = this::finish;
    private boolean started;
    private boolean finished;

    RTBAuction(int placementId, String bundleId, List<? extends RTBDSPAdProtocol> bidders, Listener listener) {
        this.placementId = placementId;
        this.bundleId = bundleId;
        this.bidders = bidders == null ? new ArrayList<>() : new ArrayList<>(bidders);
        this.listener = listener;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /**
     * The winning bid's click and impression URLs, under the tracking server named by the system
     * property "rtb.trackingUrl" (e.g. a local server); none when it is not set.
     */
    static RTBBidderExtraInfo extraInfo(RTBBidInfo bid) {
        String base = System.getProperty("rtb.trackingUrl");
        return base == null ? new RTBBidderExtraInfo(null, null)
                : new RTBBidderExtraInfo(base + "/click?creative=" + bid.getCreativeId(), base + "/impression?creative=" + bid.getCreativeId());
    }

    static String nonNull(String message, String fallback) {
        return message == null || message.isEmpty() ? fallback : message;
    }

    /** Starts the auction; every outcome reaches the listener on the main looper. */
    void start() {
        post(() -> {
            if (started) {
                return;
            }
            started = true;
            if (bundleId == null || bundleId.trim().isEmpty()) {
                finished = true;
                listener.onFailed("Invalid request: empty bundle id");
                return;
            }
            if (placementId < 1) {
                finished = true;
                listener.onFailed("Invalid request: unknown placement id " + placementId);
                return;
            }
            if (bidders.isEmpty()) {
                finish();
                return;
            }
            RTBDSPDelegate collector = new Collector();
            for (RTBDSPAdProtocol bidder : bidders) {
                bidder.setSignalsDelegate(collector);
            }
            postDelayed(timeout, SIGNALS_TIMEOUT_MS);
            for (RTBDSPAdProtocol bidder : new ArrayList<>(bidders)) {
                try {
                    bidder.loadSignals();
                } catch (RuntimeException e) {
                    answered.put(bidder, Boolean.TRUE);
                }
            }
            finishIfAllAnswered();
        });
    }

    /** Stops the auction; later answers are ignored. */
    void cancel() {
        finished = true;
        cancel(timeout);
    }

    private boolean isBidder(RTBDSP adapter) {
        for (RTBDSPAdProtocol bidder : bidders) {
            if (bidder == adapter) {
                return true;
            }
        }
        return false;
    }

    private void finishIfAllAnswered() {
        if (!finished && answered.size() >= bidders.size()) {
            finish();
        }
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        cancel(timeout);

        RTBDSPAdProtocol winner = null;
        double best = priceOf(1 + Math.floorMod(placementId, 1000));
        for (RTBDSPAdProtocol bidder : bidders) {
            Double bid = bids.get(bidder);
            if (bid != null && bid > best) {
                best = bid;
                winner = bidder;
            }
        }
        if (winner == null) {
            listener.onHouseWon(new RTBBidInfo(best, HOUSE_BIDDER, creativeId(HOUSE_BIDDER)));
        } else {
            String name = nonNull(winner.getBidderName(), "bidder");
            String creative = String.format(Locale.US, "gravite-standin-creative:%s:%d:%s:%.2f",
                    bundleId, placementId, name, best);
            listener.onBidderWon(winner, new RTBBidInfo(best, name, creativeId(name)), creative);
        }
    }

    private String creativeId(String bidderName) {
        return "gravite-" + placementId + "-" + bidderName;
    }

    private static double priceOf(int cents) {
        return cents / 100.0;
    }

    private static double bidFromSignals(String bidderName, Map<String, ?> signals) {
        StringBuilder sb = new StringBuilder(bidderName == null ? "" : bidderName);
        if (signals != null) {
            for (Map.Entry<String, ?> e : new TreeMap<String, Object>(signals).entrySet()) {
                sb.append('|').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        int h = sb.toString().hashCode();
        return priceOf(1 + Math.floorMod(h, 1000));
    }

    private final class Collector implements RTBDSPDelegate {
        @Override
        public void didCollectSignals(RTBDSP adapter, Map<String, ?> signals) {
            final Map<String, Object> copy = signals == null ? new TreeMap<>() : new TreeMap<String, Object>(signals);
            post(() -> {
                if (finished || !isBidder(adapter) || answered.containsKey(adapter)) {
                    return;
                }
                answered.put(adapter, Boolean.TRUE);
                bids.put(adapter, bidFromSignals(adapter.getBidderName(), copy));
                finishIfAllAnswered();
            });
        }

        @Override
        public void didFailToCollectSignals(RTBDSP adapter, String error) {
            post(() -> {
                if (finished || !isBidder(adapter) || answered.containsKey(adapter)) {
                    return;
                }
                answered.put(adapter, Boolean.TRUE);
                finishIfAllAnswered();
            });
        }
    }
}
