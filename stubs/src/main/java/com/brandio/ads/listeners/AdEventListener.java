// Stand-in for the Display.io SDK's AdEventListener: only the members this project calls.
package com.brandio.ads.listeners;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;

public interface AdEventListener {
    default void onShown(Ad ad) {
    }

    default void onFailedToShow(Ad ad, DIOError error) {
    }

    default void onClicked(Ad ad) {
    }

    default void onClosed(Ad ad) {
    }

    default void onAdStarted(Ad ad) {
    }

    default void onAdCompleted(Ad ad) {
    }

    default void onSoundToggle(boolean isSoundEnabled) {
    }
}
