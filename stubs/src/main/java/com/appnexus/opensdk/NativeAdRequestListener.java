// Stand-in for the Xandr (AppNexus) SDK's NativeAdRequestListener: only the members this project calls.
package com.appnexus.opensdk;

public interface NativeAdRequestListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(ResultCode errorcode, ANAdResponseInfo adResponseInfo);
}
