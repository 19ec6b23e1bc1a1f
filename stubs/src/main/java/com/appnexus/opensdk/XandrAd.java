// Stand-in for the Xandr (AppNexus) SDK's XandrAd: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class XandrAd {
    /** Told when initialisation has finished. */
    public interface InitListener {
        void onInitFinished(boolean success);
    }

    private static volatile boolean initialised;
    private static volatile int memberId;

    private XandrAd() {
    }

    public static void init(final int memberId, Context context, boolean preCacheContent,
                            boolean preCacheMraidSupports, final InitListener listener) {
        XandrAd.memberId = memberId;
        initialised = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Always true here, while the SDK's init can report a failure.
                    listener.onInitFinished(true);
                }
            });
        }
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
