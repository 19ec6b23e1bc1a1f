// Stand-in for the Gravite RTB SDK's RTBBannerView: only the members this project calls.
package com.rtb.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rtb.sdk.protocols.RTBDSPAdProtocol;
import com.rtb.sdk.protocols.RTBDSPBannerDelegate;
import com.rtb.sdk.protocols.RTBDSPBannerProtocol;

import java.util.List;

/**
 * A banner slot. {@link #load} runs the stand-in auction (see RTBAuction) among the SDK's own
 * demand and {@link #setDspAdapters the registered bidders}. If the SDK's own demand wins, this
 * view shows a plain text creative (a tap on it is reported as a click); if a bidder wins, it
 * renders the creative and its banner view is placed inside this view.
 */
public class RTBBannerView extends FrameLayout {
    private RTBBannerSize bannerSize;
    private RTBBannerViewDelegate delegate;
    private List<RTBDSPBannerProtocol> dspAdapters;

    private RTBAuction auction;
    private RTBDSPBannerProtocol winner;
    private RTBBidInfo winningBid;
    private Runnable renderTimeout;

    public RTBBannerView(Context context) {
        super(context);
    }

    public RTBBannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(RTBBannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public RTBBannerViewDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(RTBBannerViewDelegate delegate) {
        this.delegate = delegate;
    }

    public List<RTBDSPBannerProtocol> getDspAdapters() {
        return dspAdapters;
    }

    public void setDspAdapters(List<RTBDSPBannerProtocol> dspAdapters) {
        this.dspAdapters = dspAdapters;
    }

    public void load(RTBBannerRequestConfiguration configuration) {
        if (auction != null) {
            auction.cancel();
        }
        clearWinner();
        if (configuration == null || bannerSize == null) {
            final String message = configuration == null ? "Missing request configuration" : "Missing banner size";
            RTBAuction.post(() -> {
                if (delegate != null) {
                    delegate.bannerViewDidFailToReceiveAd(this, message, RTBAuction.HOUSE_BIDDER);
                }
            });
            return;
        }
        final RTBBannerSize size = bannerSize;
        final RTBAuction[] self = new RTBAuction[1];
        self[0] = new RTBAuction(configuration.getPlacementId(), configuration.getBundleId(), dspAdapters,
                new RTBAuction.Listener() {
                    @Override
                    public void onFailed(String errorMessage) {
                        if (auction != self[0]) {
                            return;
                        }
                        if (delegate != null) {
                            delegate.bannerViewDidFailToReceiveAd(RTBBannerView.this, errorMessage, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onHouseWon(RTBBidInfo bid) {
                        if (auction != self[0]) {
                            return;
                        }
                        showHouseCreative(size, bid);
                        if (delegate != null) {
                            delegate.bannerViewDidReceiveAd(RTBBannerView.this, bid, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onBidderWon(RTBDSPAdProtocol bidder, RTBBidInfo bid, String creative) {
                        if (auction != self[0]) {
                            return;
                        }
                        RTBDSPBannerProtocol banner = (RTBDSPBannerProtocol) bidder;
                        winner = banner;
                        winningBid = bid;
                        banner.setAdDelegate(new DspDelegate(banner));
                        final Runnable timeout = () -> renderFailed(banner, "Bidder did not render in time", bid.getBidder());
                        renderTimeout = timeout;
                        RTBAuction.postDelayed(timeout, RTBAuction.RENDER_TIMEOUT_MS);
                        banner.renderCreative(creative, RTBAuction.extraInfo(bid));
                    }
                });
        auction = self[0];
        auction.start();
    }

    private void clearWinner() {
        if (renderTimeout != null) {
            RTBAuction.cancel(renderTimeout);
            renderTimeout = null;
        }
        winner = null;
        winningBid = null;
    }

    private void showHouseCreative(RTBBannerSize size, RTBBidInfo bid) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView creative = new TextView(getContext());
        creative.setText("Gravite " + size + " (" + bid.getCreativeId() + ")");
        creative.setGravity(Gravity.CENTER);
        creative.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.bannerViewDidRecordClick(this, RTBAuction.HOUSE_BIDDER);
            }
        });
        addView(creative, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density),
                Gravity.CENTER));
    }

    private void renderFailed(RTBDSPBannerProtocol adapter, String errorMessage, String bidderName) {
        if (adapter != winner || winningBid == null) {
            return;
        }
        clearWinner();
        if (delegate != null) {
            delegate.bannerViewDidFailToRender(RTBAuction.nonNull(errorMessage, "Bidder failed to render"), bidderName);
        }
    }

    /** Forwards the winning bidder's events to the banner delegate. */
    private final class DspDelegate implements RTBDSPBannerDelegate {
        private final RTBDSPBannerProtocol adapter;

        DspDelegate(RTBDSPBannerProtocol adapter) {
            this.adapter = adapter;
        }

        @Override
        public void dspAdViewDidReceiveAd(RTBDSPBannerProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (from != adapter || adapter != winner || winningBid == null || renderTimeout == null) {
                    return;
                }
                RTBAuction.cancel(renderTimeout);
                renderTimeout = null;
                View view = adapter.getBannerView();
                if (view == null) {
                    winningBid = null;
                    if (delegate != null) {
                        delegate.bannerViewDidFailToRender("Bidder has no banner view", bidderName);
                    }
                    return;
                }
                removeAllViews();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                if (delegate != null) {
                    delegate.bannerViewDidReceiveAd(RTBBannerView.this, winningBid, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidFailToReceiveAd(RTBDSPBannerProtocol from, String errorMessage, String bidderName) {
            RTBAuction.post(() -> {
                if (from == adapter) {
                    renderFailed(adapter, errorMessage, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidPauseForAd(RTBDSPBannerProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (from == adapter && adapter == winner && delegate != null) {
                    delegate.bannerViewDidPauseForAd(RTBBannerView.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidResumeAfterAd(RTBDSPBannerProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (from == adapter && adapter == winner && delegate != null) {
                    delegate.bannerViewDidResumeAfterAd(RTBBannerView.this, bidderName);
                }
            });
        }

        @Override
        public void dspAdViewDidRecordClick(RTBDSPBannerProtocol from, String bidderName) {
            RTBAuction.post(() -> {
                if (from == adapter && adapter == winner && delegate != null) {
                    delegate.bannerViewDidRecordClick(RTBBannerView.this, bidderName);
                }
            });
        }
    }
}
