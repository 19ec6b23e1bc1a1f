// Stand-in for the Moloco SDK's AdLoad: only the members this project calls.
package com.moloco.sdk.publisher;

/** An ad that loads from a bid response. An empty bid response fails the load. */
public interface AdLoad {
    void load(String bidResponse, Listener listener);

    boolean isLoaded();

    interface Listener {
        void onAdLoadSuccess(MolocoAd molocoAd);

        void onAdLoadFailed(MolocoAdError molocoAdError);
    }
}
