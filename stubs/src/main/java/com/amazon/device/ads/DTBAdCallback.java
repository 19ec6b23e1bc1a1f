// Stand-in for the Amazon Publisher Services SDK's DTBAdCallback: only the members this project calls.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
