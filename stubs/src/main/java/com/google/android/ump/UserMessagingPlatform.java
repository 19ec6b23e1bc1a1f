// Stand-in for Google's User Messaging Platform entry point: only the members this project calls.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        if (consentInformation == null || consentInformation.getContext() != appContext) {
            consentInformation = new ConsentInformation(appContext);
        }
        return consentInformation;
    }

    /** Loads a form once consent information has been updated; fails before that. */
    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        final ConsentInformation information = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a missing update fails here; the real SDK also fails when no form is configured
            // or its request fails.
            if (!information.isUpdated()) {
                onFailure.onConsentFormLoadFailure(
                        new FormError(FormError.FORM_UNAVAILABLE, "Consent information has not been updated"));
            } else {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            }
        });
    }
}
