// Stand-in for the AppLovin SDK's AppLovinAdView: only the members this project calls.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner view, for a zone or zone-less. loadNextAd loads through AppLovinSdk's ad service (an
 * empty zone id fails) and answers the load listener; a received ad is displayed at once.
 */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd currentAd;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        this(sdk, size, null, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.size = size;
        this.zoneId = zoneId;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void loadNextAd() {
        AppLovinAdLoadListener answer = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (destroyed) {
                    return;
                }
                // No ad content is added to this layout here, while the real AppLovinAdView
                // renders the received ad inside itself.
                currentAd = ad;
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(size, answer);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, answer);
        }
    }

    /** Reports a click on the displayed ad, as a user's tap would. */
    public void performAdClick() {
        if (!destroyed && currentAd != null && clickListener != null) {
            clickListener.adClicked(currentAd);
        }
    }

    /** Stops all further callbacks; the displayed ad, if any, is reported hidden. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (currentAd != null && displayListener != null) {
            displayListener.adHidden(currentAd);
        }
        currentAd = null;
        removeAllViews();
    }
}
