/*
 * Runs five banner formats strictly one after another: sticky, multi-size, auto-load, infeed, then
 * a banner cache. Each step starts the next from its listener or callback, whether an ad arrived
 * or not, so the chain never waits on one format. The activity and the final done runnable are
 * passed down the chain, and only the cache step runs done, after its second banner. Placed views
 * are added on top of the activity's content with their own layout parameters, which size() reads
 * later.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AutoLoadBannerPlacement;
import com.taltator.addapptr.AutoLoadBannerPlacementListener;
import com.taltator.addapptr.BannerCache;
import com.taltator.addapptr.BannerCacheConfiguration;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.BannerPlacementSize;
import com.taltator.addapptr.BannerRequest;
import com.taltator.addapptr.InfeedBannerPlacement;
import com.taltator.addapptr.MultiSizeBannerPlacement;
import com.taltator.addapptr.MultiSizeBannerPlacementListener;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.StickyBannerPlacement;
import com.taltator.addapptr.StickyBannerPlacementListener;

/**
 * Adds a sticky banner's view and reloads it, shows a multi-size banner handed to its listener,
 * uses an auto-load banner, requests an infeed banner and consumes two banners from a cache.
 */
final class BannerDemo {
    private BannerDemo() {
    }

    private static void print(String line) {
        ExampleAppActivity.print(line);
    }

    /**
     * Formats the width and height from the layout parameters as "WxH px", so the view must
     * already carry parameters; MATCH_PARENT or WRAP_CONTENT print as their negative constants, -1
     * and -2.
     */
    private static String size(View view) {
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height + " px";
    }

    static void start(Activity activity, Runnable done) {
        StickyBannerPlacement sticky = AATKit.createStickyBannerPlacement("Sticky", BannerPlacementSize.Banner320x53);
        View stickyView = sticky.getPlacementView();
        activity.addContentView(stickyView, stickyView.getLayoutParams());
        // One-element array so the anonymous listener can count loads through a local that must
        // stay effectively final.
        int[] loads = {0};
        sticky.setListener(new StickyBannerPlacementListener() {
            @Override
            public void onHaveAd(Placement placement) {
                print("sticky " + placement.getName() + ": banner loaded into its view (" + size(stickyView) + ")");
                // The first loaded ad triggers one more reload with true; the second arrival moves
                // on, so when both loads succeed the sticky step sees exactly two ads.
                if (++loads[0] == 1) {
                    print("sticky forced reload started: " + sticky.reload(true));
                } else {
                    multiSize(activity, done);
                }
            }

            @Override
            public void onNoAd(Placement placement) {
                print("sticky " + placement.getName() + ": no ad");
                // A missing ad, on the first load or after the second reload, also moves on, so
                // this step cannot stall the chain.
                multiSize(activity, done);
            }

            @Override public void onPauseForAd(Placement placement) { }
            @Override public void onResumeAfterAd(Placement placement) { }
        });
        // The listener is set before this reload, so its first result reaches the listener.
        print("sticky reload started: " + sticky.reload());
    }

    /**
     * This placement hands each banner to the listener in its own layout rather than in a fixed
     * placement view, so the layout is added to the activity only when it arrives.
     */
    private static void multiSize(Activity activity, Runnable done) {
        MultiSizeBannerPlacement multiSize = AATKit.createMultiSizeBannerPlacement("MultiSize");
        multiSize.setListener(new MultiSizeBannerPlacementListener() {
            @Override
            public void onHaveAdWithBannerView(Placement placement, BannerPlacementLayout layout) {
                activity.addContentView(layout, layout.getLayoutParams());
                print("multi-size " + placement.getName() + ": banner handed over in a layout of " + size(layout));
                autoLoad(activity, done);
            }

            @Override
            public void onNoAd(Placement placement) {
                print("multi-size " + placement.getName() + ": no ad");
                autoLoad(activity, done);
            }

            @Override public void onPauseForAd(Placement placement) { }
            @Override public void onResumeAfterAd(Placement placement) { }
        });
        print("multi-size reload started: " + multiSize.reload());
    }

    private static void autoLoad(Activity activity, Runnable done) {
        AutoLoadBannerPlacement autoLoad = AATKit.createAutoLoadBannerPlacement("AutoLoad", BannerPlacementSize.Banner320x53);
        View view = autoLoad.getPlacementView();
        activity.addContentView(view, view.getLayoutParams());
        autoLoad.setListener(new AutoLoadBannerPlacementListener() {
            @Override
            public void onHaveAd(Placement placement) {
                print("auto-load " + placement.getName() + ": banner shown in its view (" + size(view) + "), has ad: " + autoLoad.hasAd());
                // Auto-reload is stopped before moving on, so a later automatic load cannot reach
                // this listener again and start the infeed step a second time.
                autoLoad.stopAutoReload();
                infeed(done);
            }

            @Override
            public void onNoAd(Placement placement) {
                print("auto-load " + placement.getName() + ": no ad");
                autoLoad.stopAutoReload();
                infeed(done);
            }

            @Override public void onPauseForAd(Placement placement) { }
            @Override public void onResumeAfterAd(Placement placement) { }
        });
        // Started only after the listener is set, so the first result is not missed.
        autoLoad.startAutoReload();
        print("auto-load banner started");
    }

    private static void infeed(Runnable done) {
        InfeedBannerPlacement infeed = AATKit.createInfeedBannerPlacement("Infeed", null);
        // The callback receives either a layout or an error, and both paths go on to the cache
        // step.
        infeed.requestAd(new BannerRequest(null), (layout, error) -> {
            print("infeed " + infeed.getName() + ": " + (layout != null ? "banner in a layout of " + size(layout) : "no banner, " + error));
            cache(done);
        });
        print("infeed banner requested");
    }

    private static void cache(Runnable done) {
        // The cache is sized for two banners, matching the two consumptions below.
        BannerCacheConfiguration configuration = new BannerCacheConfiguration("Cache", 2);
        // Held in an array because the consume runnable and the delegates are built before
        // createBannerCache returns the cache.
        BannerCache[] cache = new BannerCache[1];
        int[] consumed = {0};
        // Takes banners while fewer than two are consumed; a null from consume means the cache is
        // empty for now, so it returns and waits for cacheIsNoLongerEmpty to call it again.
        Runnable consume = () -> {
            while (consumed[0] < 2) {
                BannerPlacementLayout layout = cache[0].consume(true);
                if (layout == null) return;
                print("cache: consumed banner " + ++consumed[0] + " in a layout of " + size(layout));
                // After the second banner the cache is destroyed and done runs once; consumed is
                // then 2, so the loop ends and any later call of this runnable does nothing.
                if (consumed[0] == 2) {
                    cache[0].destroy();
                    done.run();
                }
            }
        };
        // Fires on the first loaded banner and starts the consumption.
        configuration.setDelegate(() -> {
            print("cache: first banner loaded");
            consume.run();
        });
        cache[0] = AATKit.createBannerCache(configuration);
        cache[0].setCacheStatusDelegate(new BannerCache.CacheStatusDelegate() {
            @Override public void cacheIsEmpty() { }
            // Acts only once consumption has begun, so the first banner is always taken through
            // the configuration delegate rather than here.
            @Override public void cacheIsNoLongerEmpty() { if (consumed[0] > 0) consume.run(); }
        });
        print("banner cache of 2 created");
    }
}
