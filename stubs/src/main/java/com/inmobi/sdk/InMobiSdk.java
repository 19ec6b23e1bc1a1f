// Stand-in for the InMobi SDK's InMobiSdk entry point: only the members this project calls.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    /** Key of the LiveRamp envelope inside the object given to setPublisherProvidedUnifiedId. */
    public static final String IM_LIVERAMP_ENVELOPE = "liveramp_envelope";

    private static final String VERSION = "1.0.0";

    public enum Gender {
        MALE, FEMALE
    }

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    private static volatile boolean initialized;
    private static volatile String accountId;
    private static volatile JSONObject gdprConsent = new JSONObject();
    private static volatile JSONObject publisherProvidedUnifiedId = new JSONObject();
    private static volatile boolean ageRestricted;
    private static volatile Integer age;
    private static volatile Gender gender;
    private static volatile Location location;
    private static volatile LogLevel logLevel = LogLevel.ERROR;

    private InMobiSdk() {
    }

    /**
     * Answers on the main thread: an empty account ID fails with an Error, anything else
     * initialises the SDK and reports null.
     */
    public static void init(Context context, final String accountId, JSONObject consentObject,
                            final SdkInitializationListener listener) {
        if (consentObject != null) {
            gdprConsent = consentObject;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountId == null || accountId.trim().isEmpty()) {
                    if (listener != null) {
                        listener.onInitializationComplete(new Error("Invalid account ID: " + accountId));
                    }
                    return;
                }
                InMobiSdk.accountId = accountId;
                initialized = true;
                if (listener != null) {
                    listener.onInitializationComplete(null);
                }
            }
        });
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    /**
     * The consent, identifiers, age restriction, age, gender, location and log level kept by these
     * setters are only stored; nothing in this stub reads them, while InMobi applies them to its
     * requests and logging.
     */
    public static void updateGDPRConsent(JSONObject consentObject) {
        gdprConsent = consentObject == null ? new JSONObject() : consentObject;
    }

    /** Replaces the publisher-provided identifiers; an empty object clears them. */
    public static void setPublisherProvidedUnifiedId(JSONObject ids) {
        publisherProvidedUnifiedId = ids == null ? new JSONObject() : ids;
    }

    public static void setIsAgeRestricted(boolean restricted) {
        ageRestricted = restricted;
    }

    public static void setAge(int newAge) {
        age = newAge;
    }

    public static void setGender(Gender newGender) {
        gender = newGender;
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * A fixed string in this stub, where InMobi reports the version of the SDK in use.
     */
    public static String getVersion() {
        return VERSION;
    }
}
