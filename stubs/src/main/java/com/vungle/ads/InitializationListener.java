// Stand-in for the Vungle SDK's InitializationListener: only the members this project calls.
package com.vungle.ads;

/** Answers VungleAds.init. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
