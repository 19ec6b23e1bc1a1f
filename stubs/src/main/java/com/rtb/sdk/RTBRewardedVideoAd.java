// Stand-in for the Gravite RTB SDK's RTBRewardedVideoAd: only the members this project calls.
package com.rtb.sdk;

import android.app.Activity;

import com.rtb.sdk.protocols.RTBDSPAdProtocol;
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate;
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol;

import java.util.List;

/**
 * A rewarded video. {@link #load} runs the stand-in auction (see RTBAuction) among the SDK's own
 * demand and {@link #setDspAdapters the registered bidders}; a winning bidder renders and shows
 * its own ad. The SDK's own ad has no screen: {@link #show} reports it opened (pause), watched to
 * the end (reward) and then closed (resume).
 */
public class RTBRewardedVideoAd {
    private final Activity activity;
    private RTBRewardedVideoDelegate delegate;
    private List<RTBDSPRewardedVideoProtocol> dspAdapters;

    private RTBAuction auction;
    private RTBDSPRewardedVideoProtocol winner;
    private RTBBidInfo winningBid;
    private Runnable renderTimeout;
    private boolean houseReady;
    private boolean bidderReady;

    public RTBRewardedVideoAd(Activity activity) {
        this.activity = activity;
    }

    public RTBRewardedVideoDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(RTBRewardedVideoDelegate delegate) {
        this.delegate = delegate;
    }

    public List<RTBDSPRewardedVideoProtocol> getDspAdapters() {
        return dspAdapters;
    }

    public void setDspAdapters(List<RTBDSPRewardedVideoProtocol> dspAdapters) {
        this.dspAdapters = dspAdapters;
    }

    public void load(RTBRewardedVideoRequestConfiguration configuration) {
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
                            delegate.rewardedVideoAdDidReceiveAd(RTBRewardedVideoAd.this, bid, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onBidderWon(RTBDSPAdProtocol bidder, RTBBidInfo bid, String creative) {
                        if (auction != self[0]) {
                            return;
                        }
                        RTBDSPRewardedVideoProtocol ad = (RTBDSPRewardedVideoProtocol) bidder;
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
                    delegate.rewardedVideoAdDidPauseForAd(this, RTBAuction.HOUSE_BIDDER);
                }
                RTBAuction.post(() -> {
                    if (delegate != null) {
                        delegate.rewardedVideoAdDidReceiveReward(this, RTBAuction.HOUSE_BIDDER);
                    }
                    RTBAuction.post(() -> {
                        if (delegate != null) {
                            delegate.rewardedVideoAdDidResumeAfterAd(this, RTBAuction.HOUSE_BIDDER);
                        }
                    });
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
            delegate.rewardedVideoAdDidFailToReceiveAd(this, RTBAuction.nonNull(errorMessage, "Failed to load ad"), networkName);
        }
    }

    /** Forwards the winning bidder's events to the rewarded video delegate. */
    private final class DspDelegate implements RTBDSPRewardedVideoDelegate {
        private final RTBDSPRewardedVideoProtocol adapter;

        DspDelegate(RTBDSPRewardedVideoProtocol adapter) {
            this.adapter = adapter;
        }

        private boolean current(RTBDSPRewardedVideoProtocol from) {
            return from == adapter && adapter == winner;
        }

        @Override
        public void dspAdViewDidReceiveAd(RTBDSPRewardedVideoProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (!current(from) || renderTimeout == null) {
                    return;
                }
                RTBAuction.cancel(renderTimeout);
                renderTimeout = null;
                bidderReady = true;
                if (delegate != null) {
                    delegate.rewardedVideoAdDidReceiveAd(RTBRewardedVideoAd.this, winningBid, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidFailToReceiveAd(RTBDSPRewardedVideoProtocol from, String errorMessage, String bidderName) {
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
        public void dspAdViewDidPauseForAd(RTBDSPRewardedVideoProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.rewardedVideoAdDidPauseForAd(RTBRewardedVideoAd.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidResumeAfterAd(RTBDSPRewardedVideoProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.rewardedVideoAdDidResumeAfterAd(RTBRewardedVideoAd.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidRecordClick(RTBDSPRewardedVideoProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.rewardedVideoAdDidRecordClick(RTBRewardedVideoAd.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidReceiveReward(RTBDSPRewardedVideoProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (current(from) && delegate != null) {
                    delegate.rewardedVideoAdDidReceiveReward(RTBRewardedVideoAd.this, bidderName);
                }
            });
        }
    }
}
