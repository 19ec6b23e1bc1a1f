/*
 * Robolectric tests of consent as an app configures it: simple opt-in and opt-out, per-network
 * vendor consent, and managed consent through the Google, SourcePoint and AppConsent CMPs. managed
 * builds a ManagedConsent whose delegate records each callback in events and shows the form as
 * soon as the SDK asks for a user interface. answer waits until a form is up and the user answer
 * succeeds, then waits for the expected finished state. reconfigure and clearConsentStrings wipe
 * stored consent before switching CMPs, so each CMP starts unanswered.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.ump.ConsentForm;
import com.sfbx.appconsentv3.AppConsent;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPAppConsent;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPSourcePoint;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Simple, vendor and managed consent as an app sets them. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends NetworkTestBase {

    private ManagedConsent managed(CMP cmp) {
        ManagedConsent[] self = new ManagedConsent[1];
        self[0] = new ManagedConsent(cmp, activity, new ManagedConsent.ManagedConsentDelegate() {
            // Showing from inside the callback is what puts the CMP's form up; without it, answer
            // would never find a form to answer.
            @Override public void managedConsentNeedsUserInterface(ManagedConsent c) { events.add("needsUI"); c.showIfNeeded(activity); }
            @Override public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState state) { events.add("finished:" + state); }
            @Override public void managedConsentCMPFailedToLoad(ManagedConsent c, String error) { events.add("failedToLoad"); }
            @Override public void managedConsentCMPFailedToShow(ManagedConsent c, String error) { events.add("failedToShow"); }
        }, ManagedConsent.ShowIfNeededSetting.ALWAYS);
        return self[0];
    }

    private void initWith(Consent consent) {
        AATKitConfiguration configuration = configuration();
        configuration.setConsent(consent);
        initAndWaitForRules(configuration);
    }

    private void clearConsentStrings() {
        // Clears the default shared preferences file, the same file the days test writes
        // IABTCF_TCString into, so consent strings from an earlier CMP are gone.
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void simpleConsentOptInAndOptOut() {
        initWith(new SimpleConsent(NonIABConsent.OBTAINED));
        // Reconfiguring at runtime with withheld consent flips the opt-in answer without a new
        // init.
        assertTrue(AATKit.isConsentOptIn());
        AATKitRuntimeConfiguration runtime = new AATKitRuntimeConfiguration();
        runtime.setConsent(new SimpleConsent(NonIABConsent.WITHHELD));
        AATKit.reconfigure(runtime);
        assertFalse(AATKit.isConsentOptIn());
    }

    @Test
    public void vendorConsentWithheldKeepsTheNetworkOutOfLoads() {
        initWith(new VendorConsent(new VendorConsent.VendorConsentDelegate() {
            @Override public NonIABConsent getConsentForNetwork(AdNetwork network) {
                // Only Facebook is refused, so a load may still go through the other networks.
                return network == AdNetwork.FACEBOOK ? NonIABConsent.WITHHELD : NonIABConsent.OBTAINED;
            }
            @Override public NonIABConsent getConsentForAddapptr() { return NonIABConsent.OBTAINED; }
        }));
        FullscreenPlacement placement = AATKit.createFullscreenPlacement("VendorGated");
        placement.setStatisticsListener(recorder(AATKit.StatisticsListener.class));
        placement.setListener(new FullscreenPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
        waitFor(() -> events.contains("haveAd") || events.contains("noAd"));
        // Exactly one counted response is expected, and its recorded network argument is AdMob
        // rather than the refused Facebook.
        assertEquals(1, events.stream().filter("countedResponse"::equals).count());
        assertEquals(AdNetwork.ADMOB, lastArgs.get("countedResponse")[1]);
    }

    /** Shows each CMP's form, answers it as the user would and checks the state it finishes with. */
    @Test
    public void eachCmpFinishesWithTheStateTheUserChose() {
        initWith(managed(new CMPGoogle(activity)));
        // Accepting everything on the Google form finishes as CUSTOM, and the SDK still reports
        // opt-in.
        answer(ConsentForm::acceptAll, "finished:CUSTOM");
        assertTrue(AATKit.isConsentOptIn());

        // The CMP is switched at runtime: rejecting through SourcePoint finishes as WITHHELD and
        // turns opt-in off.
        reconfigure(() -> managed(new CMPSourcePoint(activity, 1, 2, "example.com", "pm")));
        answer(SpConsentLib.Companion::rejectAll, "finished:WITHHELD");
        assertFalse(AATKit.isConsentOptIn());

        ManagedConsent[] appConsent = new ManagedConsent[1];
        // Keeps the AppConsent instance so the test can show it again below.
        reconfigure(() -> appConsent[0] = managed(new CMPAppConsent(activity, "app-key")));
        answer(AppConsent::acceptAll, "finished:OBTAINED");
        assertTrue(AATKit.isConsentOptIn());

        // With events and stored strings cleared, showing the same AppConsent instance again
        // brings its form back, and rejecting it now finishes as WITHHELD.
        events.clear();
        clearConsentStrings();
        appConsent[0].showIfNeeded(activity);
        // Unlike answer, this expects the form to be answerable as soon as showIfNeeded returns,
        // with no polling.
        assertTrue(AppConsent.rejectAll());
        waitFor(() -> events.contains("finished:WITHHELD"));
    }

    private void reconfigure(java.util.function.Supplier<Consent> consent) {
        events.clear();
        clearConsentStrings();
        AATKitRuntimeConfiguration runtime = new AATKitRuntimeConfiguration();
        runtime.setConsent(consent.get());
        AATKit.reconfigure(runtime);
    }

    private void answer(BooleanSupplier userAnswer, String finished) {
        // The user answer is retried on every poll. The stubbed form calls return false while no
        // form is showing, which the assertFalse in the days test also relies on.
        waitFor(() -> events.contains("needsUI") && userAnswer.getAsBoolean());
        waitFor(() -> events.contains(finished));
    }

    @Test
    public void rejectedConsentIsReshownOnlyAfterTheGivenDays() {
        // Stores a consent string marked as updated ten days ago, dividing the millisecond time by
        // 100 before it is encoded.
        long tenDaysAgo = System.currentTimeMillis() - 10L * 86_400_000L;
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_TCString", tcStringUpdatedAt(tenDaysAgo / 100)).commit();
        ManagedConsent consent = managed(new CMPGoogle(activity));
        initWith(consent);

        // Ten days since the rejection is under 30, so nothing is shown and rejectAll finds no
        // form. With a limit of 7 days the form comes back and can be rejected.
        consent.showIfNeededOrRejected(30, activity);
        // Draining the main looper gives any form a chance to appear before the test asserts that
        // none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("not shown within 30 days", ConsentForm.rejectAll());
        consent.showIfNeededOrRejected(7, activity);
        waitFor(ConsentForm::rejectAll);
        waitFor(() -> events.contains("finished:WITHHELD"));
    }

    @Test
    public void cmpThatFailsToLoadReachesFailedToLoad() {
        // With the activity finished, loading the Google CMP is expected to fail, so the delegate
        // records failedToLoad.
        activity.finish();
        managed(new CMPGoogle(activity));
        waitFor(() -> events.contains("failedToLoad"));
    }
}
