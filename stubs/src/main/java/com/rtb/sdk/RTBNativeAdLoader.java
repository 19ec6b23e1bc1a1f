// Stand-in for the Gravite RTB SDK's RTBNativeAdLoader: only the members this project calls.
package com.rtb.sdk;

import android.content.Context;

import java.util.Collections;

/**
 * Loads a native ad through the stand-in auction (see RTBAuction); native ads have no bidders, so
 * a valid request is always won by the SDK's own demand.
 */
public class RTBNativeAdLoader {
    private final Context context;
    private final RTBNativeAdLoadDelegate delegate;

    public RTBNativeAdLoader(Context context, RTBNativeAdLoadDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void load(RTBNativeAdRequestConfiguration configuration) {
        if (configuration == null) {
            RTBAuction.post(() -> {
                if (delegate != null) {
                    delegate.nativeAdDidFailToReceiveAd("Missing request configuration", RTBAuction.HOUSE_BIDDER);
                }
            });
            return;
        }
        new RTBAuction(configuration.getPlacementId(), configuration.getBundleId(), Collections.emptyList(),
                new RTBAuction.Listener() {
                    @Override
                    public void onFailed(String errorMessage) {
                        if (delegate != null) {
                            delegate.nativeAdDidFailToReceiveAd(errorMessage, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onHouseWon(RTBBidInfo bid) {
                        RTBNativeAd ad = new RTBNativeAd(
                                "Ad for " + configuration.getBundleId(),
                                "Gravite native ad, placement " + configuration.getPlacementId(),
                                "Learn more",
                                RTBAuction.HOUSE_BIDDER);
                        if (delegate != null) {
                            delegate.nativeAdDidReceiveAd(ad, bid, RTBAuction.HOUSE_BIDDER);
                        }
                    }

                    @Override
                    public void onBidderWon(com.rtb.sdk.protocols.RTBDSPAdProtocol bidder, RTBBidInfo bid, String creative) {
                        // Not reached: the auction has no bidders.
                    }
                }).start();
    }
}
