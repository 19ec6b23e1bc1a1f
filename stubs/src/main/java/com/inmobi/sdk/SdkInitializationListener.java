// Stand-in for the InMobi SDK's SdkInitializationListener: only the members this project calls.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** Called with null on success, or with the reason initialisation failed. */
    void onInitializationComplete(Error error);
}
