// Stand-in for the Criteo SDK's Criteo entry point: only the members this project calls.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.context.ContextData;
import com.criteo.publisher.context.UserData;
import com.criteo.publisher.model.AdUnit;

public class Criteo {
    private static volatile Criteo instance;

    private final String publisherId;
    private final boolean debugLogsEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Boolean tagForChildDirectedTreatment;
    private volatile UserData userData;

    private Criteo(String publisherId, boolean debugLogsEnabled) {
        this.publisherId = publisherId;
        this.debugLogsEnabled = debugLogsEnabled;
    }

    /** Returns the instance built by Builder.init(), or throws when it was never initialised. */
    public static Criteo getInstance() {
        Criteo current = instance;
        if (current == null) {
            throw new IllegalStateException("Criteo SDK is not initialized");
        }
        return current;
    }

    public void loadBid(AdUnit adUnit, BidResponseListener listener) {
        loadBid(adUnit, new ContextData(), listener);
    }

    /**
     * Answers on the main thread: an ad unit with an empty or missing ID gets no bid (null),
     * anything else gets a bid whose price (CPM) is derived from the ID, 0.01 * (1 + h % 1000)
     * with h the ID's hash.
     */
    public void loadBid(final AdUnit adUnit, ContextData contextData, final BidResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String id = adUnit == null ? null : adUnit.getAdUnitId();
                if (id == null || id.trim().isEmpty()) {
                    listener.onResponse(null);
                } else {
                    // The SDK asks Criteo's servers for a bid. This stub answers with no network
                    // call and ignores the context data.
                    listener.onResponse(new Bid((1 + Math.floorMod(id.hashCode(), 1000)) / 100.0, adUnit));
                }
            }
        });
    }

    public void setTagForChildDirectedTreatment(Boolean flag) {
        // Kept, but never sent anywhere, as this stub makes no bid requests.
        this.tagForChildDirectedTreatment = flag;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public static class Builder {
        private final Application application;
        private final String criteoPublisherId;
        private boolean debugLogsEnabled;

        public Builder(Application application, String criteoPublisherId) {
            this.application = application;
            this.criteoPublisherId = criteoPublisherId;
        }

        public Builder debugLogsEnabled(boolean enabled) {
            this.debugLogsEnabled = enabled;
            return this;
        }

        public Criteo init() {
            synchronized (Criteo.class) {
                if (instance == null) {
                    // The application argument is ignored here.
                    instance = new Criteo(criteoPublisherId, debugLogsEnabled);
                }
                return instance;
            }
        }
    }
}
