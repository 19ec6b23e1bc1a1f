// Stand-in for the Display.io SDK's SdkInitListener: only the members this project calls.
package com.brandio.ads.listeners;

import com.brandio.ads.exceptions.DIOError;

public interface SdkInitListener {
    void onInit();

    void onInitError(DIOError error);
}
