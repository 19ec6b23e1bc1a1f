// Stand-in for the AppConsent CMP library AppConsent: only the members this project calls.
package com.sfbx.appconsentv3;

import com.taltator.addapptr.stubs.TcfPreferences;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener;
import com.sfbx.appconsentv3.ui.model.ACConfiguration;
import com.sfbx.appconsentv3.ui.model.ACConsentStatus;
import com.sfbx.appconsentv3.ui.model.ACConsentable;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain consent notice. {@link #tryToDisplayNotice} presents it (when forced, or while no TCF values
 * are stored in the app's default shared preferences); this stand-in has no activity to draw in, so a
 * presented notice waits for {@link #acceptAll()} / {@link #rejectAll()} from a test or example. The
 * answer stores the IAB TCF values and then calls {@link OnPresentNoticeListener#presentConsentGiven()}
 * on the main thread. An instance made with an invalid app key fails instead, through
 * {@link OnPresentNoticeListener#presentConsentError(Throwable)}.
 */
public class AppConsent {
    private static final int CMP_ID = 4;
    private static AppConsent presented;

    public interface OnCheckForUpdateResult {
        void onResult(boolean needToPresentNotice);
    }

    public interface OnCheckForUpdateError {
        void onError(Throwable error);
    }

    private final String appKey;
    private final ACConfiguration configuration;
    private final boolean validKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnPresentNoticeListener listener;

    public AppConsent(String appKey, ACConfiguration configuration, boolean validKey) {
        this.appKey = appKey;
        this.configuration = configuration;
        this.validKey = validKey;
    }

    public void setOnPresentNoticeListener(OnPresentNoticeListener listener) {
        this.listener = listener;
    }

    /** True if the notice is now presented; false if there is nothing to present or it cannot be. */
    public boolean tryToDisplayNotice(boolean force) {
        Throwable error = unusableReason();
        if (error != null) {
            final OnPresentNoticeListener current = listener;
            if (current != null) {
                mainHandler.post(() -> current.presentConsentError(error));
            }
            return false;
        }
        if (!force && TcfPreferences.hasStoredConsent(context())) {
            return false;
        }
        synchronized (AppConsent.class) {
            presented = this;
        }
        return true;
    }

    /** True once the stored answer grants every purpose, special feature and vendor. */
    public boolean userAcceptAll() {
        Context context = context();
        if (context == null) {
            return false;
        }
        String[] keys = {TcfPreferences.PURPOSE_CONSENTS, TcfPreferences.SPECIAL_FEATURES_OPT_INS,
                TcfPreferences.VENDOR_CONSENTS};
        for (String key : keys) {
            String bits = TcfPreferences.stored(context, key);
            if (bits == null || bits.isEmpty() || bits.contains("0")) {
                return false;
            }
        }
        return true;
    }

    /** The purposes (ids 1..11) and then the special features (ids 1..2), with their stored status. */
    public List<ACConsentable> getAllConsentables() {
        List<ACConsentable> consentables = new ArrayList<>();
        addConsentables(consentables, TcfPreferences.PURPOSE_CONSENTS, TcfPreferences.PURPOSE_COUNT);
        addConsentables(consentables, TcfPreferences.SPECIAL_FEATURES_OPT_INS, TcfPreferences.SPECIAL_FEATURE_COUNT);
        return consentables;
    }

    /** Reports whether the notice must be presented: true while no TCF values are stored. */
    public void checkForUpdate(final OnCheckForUpdateResult onResult, final OnCheckForUpdateError onError) {
        final Throwable error = unusableReason();
        mainHandler.post(() -> {
            if (error != null) {
                onError.onError(error);
            } else {
                onResult.onResult(!TcfPreferences.hasStoredConsent(context()));
            }
        });
    }

    /** Removes the stored TCF values. */
    public void clearConsent() {
        Context context = context();
        if (context != null) {
            TcfPreferences.clear(context);
        }
    }

    /** Answers the presented notice with "accept all"; false if no notice is presented. */
    public static boolean acceptAll() {
        return answerPresented(true);
    }

    /** Answers the presented notice with "reject all"; false if no notice is presented. */
    public static boolean rejectAll() {
        return answerPresented(false);
    }

    private static boolean answerPresented(boolean acceptAll) {
        final AppConsent notice;
        synchronized (AppConsent.class) {
            notice = presented;
            presented = null;
        }
        if (notice == null) {
            return false;
        }
        Context context = context();
        if (context == null) {
            return false;
        }
        TcfPreferences.store(context, acceptAll, CMP_ID);
        notice.mainHandler.post(() -> {
            OnPresentNoticeListener current = notice.listener;
            if (current != null) {
                current.presentConsentGiven();
            }
        });
        return true;
    }

    /** The caller hands over no context, so the running application is looked up. */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private Throwable unusableReason() {
        if (!validKey) {
            return new IllegalArgumentException("Invalid app key: '" + appKey + "'");
        }
        if (context() == null) {
            return new IllegalStateException("No application context");
        }
        return null;
    }

    private void addConsentables(List<ACConsentable> out, String key, int count) {
        Context context = context();
        String bits = context == null ? null : TcfPreferences.stored(context, key);
        for (int i = 0; i < count; i++) {
            ACConsentStatus status = bits == null || i >= bits.length() ? ACConsentStatus.PENDING
                    : bits.charAt(i) == '1' ? ACConsentStatus.ALLOWED : ACConsentStatus.DISALLOWED;
            out.add(new ACConsentable(i + 1, status));
        }
    }
}
