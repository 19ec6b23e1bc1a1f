/*
 * Holds one native ad's data with the view it is shown in; the constructor sets only the data, so
 * the view stays null until a caller assigns it.
 */
package com.taltator.addapptr;

import android.view.ViewGroup;

import com.taltator.addapptr.ad.NativeAdData;

public class AATKitNativeAd {
    public NativeAdData data;
    public ViewGroup view;

    public AATKitNativeAd(NativeAdData adData) {
        data = adData;
    }
}
