// Stand-in for the Mintegral SDK's MBSplashHandler: only the members this project calls.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MBSplashHandler {
    /** Request type reported with load results: a preload. */
    private static final int REQUEST_TYPE_PRELOAD = 1;
    /** Dismiss type reported when the splash closes by itself. */
    private static final int DISMISS_TYPE_FINISHED = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private MBSplashLoadListener splashLoadListener;
    private MBSplashShowListener splashShowListener;
    private boolean ready;
    private boolean destroyed;

    public MBSplashHandler(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public MBSplashLoadListener getSplashLoadListener() {
        return splashLoadListener;
    }

    public void setSplashLoadListener(MBSplashLoadListener splashLoadListener) {
        this.splashLoadListener = splashLoadListener;
    }

    public MBSplashShowListener getSplashShowListener() {
        return splashShowListener;
    }

    public void setSplashShowListener(MBSplashShowListener splashShowListener) {
        this.splashShowListener = splashShowListener;
    }

    /** Answers on the main thread: an empty unit ID fails, anything else loads. */
    public void preLoad() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                String failure = ids.checkLoad();
                ready = failure == null;
                MBSplashLoadListener current = splashLoadListener;
                if (current == null) {
                    return;
                }
                if (failure != null) {
                    current.onLoadFailed(ids, failure, REQUEST_TYPE_PRELOAD);
                } else {
                    current.isSupportZoomOut(ids, false);
                    current.onLoadSuccessed(ids, REQUEST_TYPE_PRELOAD);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** Shows the loaded splash: shown, then dismissed right after. */
    public void show(Activity activity) {
        // The activity is ignored and nothing is drawn here, whereas the Mintegral splash is
        // displayed in the given activity.
        if (!isReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MBSplashShowListener current = splashShowListener;
                    if (current != null) {
                        current.onShowFailed(ids, "No ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MBSplashShowListener current = splashShowListener;
                if (current != null) {
                    current.onShowSuccessed(ids);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MBSplashShowListener current = splashShowListener;
                if (current != null) {
                    current.onDismiss(ids, DISMISS_TYPE_FINISHED);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        destroyed = true;
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public String getCreativeIdWithUnitId() {
        return ids.creativeIdWithUnitId();
    }
}
