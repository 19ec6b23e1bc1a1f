/*
 * Robolectric tests that open the debug screen by shaking the device and then walk through its
 * dialogs. initWithDebugShake registers an accelerometer with a maximum range of 40, initialises
 * with debug shake on, and creates one fullscreen placement, Interstitial, for the screens to
 * list. shake feeds three strong readings through the sensor manager shadow. texts and withText
 * search a dialog's view tree for the text it shows. After each click and looper idle, a test
 * reads the newest dialog from ShadowDialog.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** The debug screen a shake opens, and the debug info. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest extends SdkTestBase {

    private void initWithDebugShake() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // ShakeDetector takes its threshold from the maximum range: a quarter of 40 is 10 m/s².
        shadowOf(accelerometer).setMaximumRange(40f);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        AATKitConfiguration configuration = configuration();
        configuration.setUseDebugShake(true);
        initAndWaitForRules(configuration);
        AATKit.createFullscreenPlacement("Interstitial");
    }

    /** Three jolts well beyond gravity, 200 ms apart. */
    private void shake() {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 3; i++) {
            // A reading of (30, 0, 0) has magnitude 30, about 20.2 beyond gravity and well over
            // 10, so each reading counts as a jolt.
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 0f}).build();
            shadowOf(manager).sendSensorEventToListeners(event);
            // A 200 ms spacing is above the detector's 100 ms minimum gap and below its 500 ms
            // pause limit, so the third jolt, 400 ms into the burst, completes a shake.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Collects the text of every TextView in the tree, depth first and one per line, so assertions
     * can search the whole dialog.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Returns the first TextView, searching depth first, whose whole text equals text, or null if
     * there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shakeOpensTheHomeDialogWithVersionAndPlacements() {
        initWithDebugShake();
        shake();
        Dialog home = ShadowDialog.getLatestDialog();
        assertTrue(home.isShowing());
        String shown = texts(home.getWindow().getDecorView());
        // The message argument prints everything shown when the check fails.
        assertTrue(shown, shown.contains(AATKit.getVersion()));
        assertTrue(shown, shown.contains("Placements"));
    }

    @Test
    public void consentDialogShowsTheConsentWithoutAConfiguredScreen() {
        initWithDebugShake();
        shake();
        ShadowDialog.getLatestDialog().findViewById(R.id.consent_button).performClick();
        // Idling lets the consent dialog open on the main looper before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Even with no consent configured, the dialog still shows its consent type label.
        assertTrue(shown, shown.contains("Consent type"));
    }

    @Test
    public void placementsDialogListsThePlacementAndOpensItsInfo() {
        initWithDebugShake();
        shake();
        Dialog home = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.placement_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog placements = ShadowDialog.getLatestDialog();
        // Each click opens a new dialog rather than changing the current one, so the newest dialog
        // must differ from the last.
        assertNotSame(home, placements);
        // The row (the text's frame) takes the tap.
        ((View) withText(placements.getWindow().getDecorView(), "Interstitial").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertNotSame(placements, info);
        TextView name = info.findViewById(R.id.placement_name_text);
        assertTrue(name.getText().toString().contains("Interstitial"));
    }

    @Test
    public void debugInfoNamesTheCreatedPlacements() {
        initWithDebugShake();
        // Debug info is available right after init, without a shake, and names the placement
        // created there.
        String info = AATKit.getDebugInfo();
        assertTrue(info, info.contains("Interstitial"));
    }
}
