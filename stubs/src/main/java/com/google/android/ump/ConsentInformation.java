// Stand-in for Google's User Messaging Platform ConsentInformation: only the members this project calls.
package com.google.android.ump;

import com.taltator.addapptr.stubs.TcfPreferences;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One per process, handed out by {@link UserMessagingPlatform#getConsentInformation(Context)}. An update
 * finds consent REQUIRED while no TC string is stored in the app's default shared preferences, OBTAINED
 * once one is; it fails for an activity that is finishing.
 */
public class ConsentInformation {
    /**
     * Unlike the real UMP, there is no NOT_REQUIRED status, so consent comes out REQUIRED even
     * where the real SDK would find it not needed.
     */
    public enum ConsentStatus {
        UNKNOWN,
        REQUIRED,
        OBTAINED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context context;
    private volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private volatile boolean updated;

    ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * params is ignored and nothing is fetched; the real SDK asks Google's servers.
     */
    public void requestConsentInfoUpdate(final Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess,
            final OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing()) {
                onFailure.onConsentInfoUpdateFailure(
                        new FormError(FormError.INVALID_OPERATION, "Activity is null or finishing"));
                return;
            }
            refreshStatus();
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /** True once consent information has been updated successfully. */
    public boolean isConsentFormAvailable() {
        return updated;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    boolean isUpdated() {
        return updated;
    }

    void refreshStatus() {
        consentStatus = TcfPreferences.hasStoredConsent(context) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    Context getContext() {
        return context;
    }
}
