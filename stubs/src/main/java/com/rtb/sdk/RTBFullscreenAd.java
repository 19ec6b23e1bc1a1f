// Stand-in for the Gravite RTB SDK's RTBFullscreenAd: only the members this project calls.
package com.rtb.sdk;

import android.app.Activity;

import com.rtb.sdk.protocols.RTBDSPAdProtocol;
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate;
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol;

import java.util.List;

/**
 * An interstitial. {@link #load} runs the stand-in auction (see RTBAuction) among the SDK's own
 * demand and {@link #setDspAdapters the registered bidders}; a winning bidder renders and shows
 * its own ad. The SDK's own ad has no screen: {@link #show} reports it opened (pause) and then
 * closed (resume).
 */
public class RTBFullscreenAd {
    private final Activity activity;
    private RTBFullscreenDelegate delegate;
    private List<RTBDSPInterstitialProtocol> dspAdapters;

    private RTBAuction auction;
    private RTBDSPInterstitialProtocol winner;
    private RTBBidInfo winningBid;
    private Runnable renderTimeout;
    private boolean houseReady;
    private boolean bidderReady;

    public RTBFullscreenAd(Activity activity) {
        this.activity = activity;
    }

    public RTBFullscreenDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(RTBFullscreenDelegate delegate) {
        this.delegate = delegate;
    }

    public List<RTBDSPInterstitialProtocol> getDspAdapters() {
        return dspAdapters;
    }

    public void setDspAdapters(List<RTBDSPInterstitialProtocol> dspAdapters) {
        this.dspAdapters = dspAdapters;
    }

    public void load(RTBFullscreenRequestConfiguration configuration) {
        if (auction != null) {
            auction.cancel();
        }
        reset();
        if (configuration == null) {
            RTBAuction.post(() -> failed("Missing request configuration", RTBAuction.HOUSE_BIDDER));
            return;
        }
        final RTBAuction[] self = new RTBAuction[1];
        self[0] = new RTBAuction(configuration.getPlacementId(), configuration.getBundleId(), dspAdapters,
                new RTBAuction.Listener() {
                    @Override
                    public void onFailed(String errorMessage) {
                        if (auction == self[0]) {
                            failed(errorMessage, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onHouseWon(RTBBidInfo bid) {
                        if (auction != self[0]) {
                            return;
                        }
                        winningBid = bid;
                        houseReady = true;
                        if (delegate != null) {
                            delegate.fullscreenAdDidReceiveAd(RTBFullscreenAd.this, bid, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onBidderWon(RTBDSPAdProtocol bidder, RTBBidInfo bid, String creative) {
                        if (auction != self[0]) {
                            return;
                        }
                        RTBDSPInterstitialProtocol ad = (RTBDSPInterstitialProtocol) bidder;
                        winner = ad;
                        winningBid = bid;
                        ad.setAdDelegate(new DspDelegate(ad));
                        final Runnable timeout = () -> {
                            if (winner == ad && !bidderReady) {
                                renderTimeout = null;
                                winner = null;
                                failed("Bidder did not render in time", bid.getBidder());
                            }
                        };
                        renderTimeout = timeout;
                        RTBAuction.postDelayed(timeout, RTBAuction.RENDER_TIMEOUT_MS);
                        ad.renderCreative(creative, RTBAuction.extraInfo(bid));
                    }
                });
        auction = self[0];
        auction.start();
    }

    /**
     * Returns false when nothing is loaded or the ad was already shown. Each load can be shown
     * once.
     */
    public boolean show(Activity showActivity) {
        if (houseReady) {
            houseReady = false;
            RTBAuction.post(() -> {
                if (delegate != null) {
                    delegate.fullscreenAdDidPauseForAd(this, RTBAuction.HOUSE_BIDDER);
                }
                RTBAuction.post(() -> {
                    if (delegate != null) {
                        delegate.fullscreenAdDidResumeAfterAd(this, RTBAuction.HOUSE_BIDDER);
                    }
                });
            });
            return true;
        }
        if (bidderReady && winner != null) {
            bidderReady = false;
            return winner.show(showActivity != null ? showActivity : activity);
        }
        return false;
    }

    private void reset() {
        if (renderTimeout != null) {
            RTBAuction.cancel(renderTimeout);
            renderTimeout = null;
        }
        winner = null;
        winningBid = null;
        houseReady = false;
        bidderReady = false;
    }

    private void failed(String errorMessage, String networkName) {
        if (delegate != null) {
            delegate.fullscreenAdDidFailToReceiveAd(this, RTBAuction.nonNull(errorMessage, "Failed to load ad"), networkName);
        }
    }

    /** Forwards the winning bidder's events to the fullscreen delegate. */
    private final class DspDelegate implements RTBDSPInterstitialDelegate {
        private final RTBDSPInterstitialProtocol adapter;

        DspDelegate(RTBDSPInterstitialProtocol adapter) {
            this.adapter = adapter;
        }

        private boolean current(RTBDSPInterstitialProtocol from) {
            return from == adapter && adapter == winner;
        }

        @Override
        public void dspAdViewDidReceiveAd(RTBDSPInterstitialProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (!current(from) || renderTimeout == null) {
                    return;
                }
                RTBAuction.cancel(renderTimeout);
                renderTimeout = null;
                bidderReady = true;
                if (delegate != null) {
                    delegate.fullscreenAdDidReceiveAd(RTBFullscreenAd.this, winningBid, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidFailToReceiveAd(RTBDSPInterstitialProtocol from, String errorMessage, String bidderName) {
            RTBAuction.post(() -> {
                if (!current(from)) {
                    return;
                }
                if (renderTimeout != null) {
                    RTBAuction.cancel(renderTimeout);
                    renderTimeout = null;
                }
                bidderReady = false;
                failed(errorMessage, bidderName);
            });
        }

        @Override
        public void dspAdViewDidPauseForAd(RTBDSPInterstitialProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.fullscreenAdDidPauseForAd(RTBFullscreenAd.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidResumeAfterAd(RTBDSPInterstitialProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.fullscreenAdDidResumeAfterAd(RTBFullscreenAd.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidRecordClick(RTBDSPInterstitialProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.fullscreenAdDidRecordClick(RTBFullscreenAd.this, bidderName);
                }
            });
        }
    }
}
