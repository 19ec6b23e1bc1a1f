// Stand-in for the AppConsent CMP library OnPresentNoticeListener: only the members this project calls.
package com.sfbx.appconsentv3.ui.listener;

/** Told, on the main thread, how a presented notice ended. */
public interface OnPresentNoticeListener {
    void presentConsentGiven();

    void presentConsentError(Throwable error);
}
