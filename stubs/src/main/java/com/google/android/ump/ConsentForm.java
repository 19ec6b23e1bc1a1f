// Stand-in for Google's User Messaging Platform ConsentForm: only the members this project calls.
package com.google.android.ump;

import com.taltator.addapptr.stubs.TcfPreferences;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A plain consent form: {@link #show} presents an "Accept all" / "Reject all" dialog. The user's answer
 * (a tap, or {@link #acceptAll()} / {@link #rejectAll()} from a test or example) stores the IAB TCF
 * values in the app's default shared preferences and then reports the dismissal. A form is valid for
 * one presentation.
 */
public class ConsentForm {
    static final int CMP_ID = 2;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static ConsentForm shownForm;

    private final ConsentInformation information;
    private boolean used;
    private OnConsentFormDismissedListener dismissedListener;
    private AlertDialog dialog;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(final Activity activity, final OnConsentFormDismissedListener onDismissed) {
        runOnMain(() -> {
            if (used) {
                onDismissed.onConsentFormDismissed(
                        new FormError(FormError.FORM_UNAVAILABLE, "Consent form has already been shown"));
                return;
            }
            if (activity == null || activity.isFinishing()) {
                onDismissed.onConsentFormDismissed(
                        new FormError(FormError.INVALID_OPERATION, "Activity is null or finishing"));
                return;
            }
            used = true;
            dismissedListener = onDismissed;
            synchronized (ConsentForm.class) {
                shownForm = this;
            }
            // The real form is a web page loaded from the consent platform; here a fixed
            // two-button dialog that cannot be cancelled takes its place.
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("Privacy")
                    .setMessage("We and our partners use your data for ads and measurement.")
                    .setCancelable(false)
                    .setPositiveButton("Accept all", (d, which) -> answer(true))
                    .setNegativeButton("Reject all", (d, which) -> answer(false))
                    .create();
            dialog.show();
        });
    }

    /** Answers the form being shown with "accept all"; false if no form is shown. */
    public static boolean acceptAll() {
        return answerShown(true);
    }

    /** Answers the form being shown with "reject all"; false if no form is shown. */
    public static boolean rejectAll() {
        return answerShown(false);
    }

    private static boolean answerShown(final boolean acceptAll) {
        final ConsentForm form;
        synchronized (ConsentForm.class) {
            form = shownForm;
        }
        if (form == null) {
            return false;
        }
        runOnMain(() -> form.answer(acceptAll));
        return true;
    }

    private void answer(boolean acceptAll) {
        synchronized (ConsentForm.class) {
            if (shownForm != this) {
                return;
            }
            shownForm = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        TcfPreferences.store(information.getContext(), acceptAll, CMP_ID);
        information.refreshStatus();
        final OnConsentFormDismissedListener listener = dismissedListener;
        dismissedListener = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
