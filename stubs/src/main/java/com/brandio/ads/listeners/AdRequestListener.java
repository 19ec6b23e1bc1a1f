// Stand-in for the Display.io SDK's AdRequestListener: only the members this project calls.
package com.brandio.ads.listeners;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;

public interface AdRequestListener {
    void onAdReceived(Ad ad);

    void onNoAds(DIOError error);

    default void onFailedToLoad(DIOError error) {
    }
}
