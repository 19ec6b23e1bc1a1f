/*
 * Sets up consent, debug output, LiveRamp envelope collection and reporting on a freshly
 * initialised SDK, then runs done. Servers from the stubs package start only where their system
 * properties are unset, and finish stops only those servers and clears their properties before
 * running done. The flow is event driven: when consent finishes, the debug info and LiveRamp
 * collection follow; the envelope triggers a pause that sends a report; and the report delegate or
 * a consent failure calls finish.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.LiveRampIdentifier;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.stubs.LiveRampServer;
import com.taltator.addapptr.stubs.ReportingServer;

import java.io.IOException;

/**
 * The services around the ads: a managed consent through Google's CMP (its form answered with
 * "accept all"), the debug screen and its info, a LiveRamp envelope collected from an email, and
 * the report sent on the app's pause. The stand-in LiveRamp API and reporting endpoint are started
 * here from stubs/ unless the system properties aatkit.liveRampUrl and aatkit.reportingUrl
 * already name servers. The demo initialises the SDK with its own configuration.
 */
public final class ServicesDemo {
    private ServicesDemo() {
    }

    static void start(Activity activity, Runnable done) {
        LiveRampServer liveRamp = null;
        ReportingServer reporting = null;
        // If a server cannot start, done runs without the SDK being initialised again.
        try {
            if (System.getProperty("aatkit.liveRampUrl") == null) {
                liveRamp = new LiveRampServer();
                System.setProperty("aatkit.liveRampUrl", liveRamp.getUrl());
            }
            if (System.getProperty("aatkit.reportingUrl") == null) {
                reporting = new ReportingServer();
                System.setProperty("aatkit.reportingUrl", reporting.getUrl());
            }
        } catch (IOException e) {
            ExampleAppActivity.print("services: stand-in servers could not start: " + e);
            done.run();
            return;
        }
        // Final copies for the lambda; a null means the property was already set and is left as it
        // was.
        final LiveRampServer startedLiveRamp = liveRamp;
        final ReportingServer startedReporting = reporting;
        Runnable finish = () -> {
            if (startedLiveRamp != null) {
                startedLiveRamp.stop();
                System.clearProperty("aatkit.liveRampUrl");
            }
            if (startedReporting != null) {
                startedReporting.stop();
                System.clearProperty("aatkit.reportingUrl");
            }
            done.run();
        };

        AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
        configuration.setUseDebugShake(false);
        // The sent report is the normal end of the demo.
        configuration.setReportsDelegate(report -> {
            ExampleAppActivity.print("services: report sent: " + report);
            finish.run();
        });
        configuration.setConsent(new ManagedConsent(new CMPGoogle(activity), activity, new ManagedConsent.ManagedConsentDelegate() {
            @Override
            public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
                ExampleAppActivity.print("services: consent needs user interface");
                // showIfNeeded presents the form, then ConsentForm.acceptAll() answers it, and its
                // result is printed.
                managedConsent.showIfNeeded(activity);
                ExampleAppActivity.print("services: the user accepts all: " + ConsentForm.acceptAll());
            }

            @Override
            public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState state) {
                ExampleAppActivity.print("services: consent finished: " + state + ", opt-in: " + AATKit.isConsentOptIn());
                showDebugInfoThenLiveRamp(activity);
            }

            @Override
            public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
                ExampleAppActivity.print("services: consent failed to load: " + error);
                finish.run();
            }

            @Override
            public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
                ExampleAppActivity.print("services: consent failed to show: " + error);
                finish.run();
            }
        }, ManagedConsent.ShowIfNeededSetting.ALWAYS));
        // A running SDK is destroyed first, so init applies this configuration with its consent
        // and report delegate.
        if (AATKit.isInitialized()) {
            AATKit.destroy();
        }
        AATKit.init(configuration);
        // The new SDK instance has not seen the activity's onResume, so it is told here.
        AATKit.onActivityResume(activity);
        // The placement is created but is neither loaded nor given a listener.
        AATKit.createFullscreenPlacement("Interstitial");
    }

    private static void showDebugInfoThenLiveRamp(Activity activity) {
        AATKit.enableDebugScreen();
        ExampleAppActivity.print("services: debug screen enabled; debug info:\n" + AATKit.getDebugInfo());
        AATKit.setLiveRampEnvelopeListener(envelope -> {
            // Null envelopes are ignored, so the listener stays registered until a real one
            // arrives.
            if (envelope == null) return;
            ExampleAppActivity.print("services: LiveRamp envelope: " + envelope.getEnvelope() + ", stored: " + AATKit.getLiveRampEnvelope());
            // Removed after the first envelope, so the pause below happens only once.
            AATKit.setLiveRampEnvelopeListener(null);
            // A pause sends the report.
            AATKit.onActivityPause(activity);
            // Resumed straight away, since the activity itself has not paused.
            AATKit.onActivityResume(activity);
        });
        ExampleAppActivity.print("services: LiveRamp collection from user@example.com");
        // Collection results arrive through the listener registered above.
        AATKit.startLiveRampEnvelopeCollection(1234, LiveRampIdentifier.fromEmail("user@example.com"));
    }
}
