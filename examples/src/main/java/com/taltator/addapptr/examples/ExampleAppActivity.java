/*
 * Initialises the SDK when the activity is created, waits for ad rules, then loads and shows a
 * fullscreen ad and afterwards runs the other demos as one chain. Every line passes through print
 * into the shared output list and standard output. The finished flag is set once the chain ends or
 * the rules server does not know the app, so another thread can poll both. Resume and pause are
 * forwarded to the SDK.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.FullscreenPlacement;
import com.taltator.addapptr.FullscreenPlacementListener;
import com.taltator.addapptr.Placement;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's part: configure and start the SDK, tell it the activity's lifecycle, create a
 * fullscreen placement, load and show it, and print what the listeners receive.
 */
public class ExampleAppActivity extends Activity {
    /**
     * Unsynchronised list of every printed line, in print order, shared by all the demos.
     */
    public static final List<String> output = new ArrayList<>();
    /**
     * Volatile, so a thread other than the one that sets it sees the change.
     */
    public static volatile boolean finished;

    private FullscreenPlacement fullscreen;

    static void print(String line) {
        output.add(line);
        System.out.println("[app] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AATKitConfiguration configuration = new AATKitConfiguration(getApplication());
        configuration.setUseDebugShake(false);
        configuration.setDelegate(new AATKit.Delegate() {
            @Override
            public void aatkitObtainedAdRules(boolean fromTheServer) {
                print("rules obtained, from the server: " + fromTheServer);
                // The fullscreen ad is requested only once rules have arrived.
                onRulesObtained();
            }

            @Override
            public void aatkitUnknownBundleId() {
                print("the rules server does not know this app");
                // Ends the run without starting any demo.
                finished = true;
            }
        });
        AATKit.init(configuration);
        print("AATKit " + AATKit.getVersion() + " initialised: " + AATKit.isInitialized());
        fullscreen = AATKit.createFullscreenPlacement("Interstitial");
        fullscreen.setListener(new FullscreenPlacementListener() {
            @Override
            public void onHaveAd(Placement placement) {
                print("fullscreen " + placement.getName() + ": have ad, price " + fullscreen.getAdInfo());
                // When the ad is shown, the demos wait for onResumeAfterAd instead of starting
                // here, so each path starts them once.
                boolean shown = fullscreen.show();
                print("fullscreen shown: " + shown);
                if (!shown) {
                    runDemos();
                }
            }

            @Override
            public void onNoAd(Placement placement) {
                print("fullscreen " + placement.getName() + ": no ad");
                runDemos();
            }

            @Override
            public void onPauseForAd(Placement placement) {
                print("fullscreen " + placement.getName() + ": pause for ad");
            }

            @Override
            public void onResumeAfterAd(Placement placement) {
                print("fullscreen " + placement.getName() + ": resume after ad");
                runDemos();
            }
        });
    }

    /**
     * The other formats and services, one after another.
     */
    private void runDemos() {
        // Each demo gets the next one as its done runnable, so they run in the order rewarded,
        // native, statistics, banner, services, and the last one sets finished.
        RewardedDemo.start(this, () ->
                NativeDemo.start(this, () ->
                        StatisticsDemo.start(this, () ->
                                BannerDemo.start(this, () ->
                                        ServicesDemo.start(this, () -> finished = true)))));
    }

    private void onRulesObtained() {
        print("fullscreen reload started: " + fullscreen.reload());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AATKit.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of the pause before super.onPause, the reverse of onResume, where it hears
        // after super.onResume.
        AATKit.onActivityPause(this);
        super.onPause();
    }
}
