// Shared by the CMP stand-ins (UMP, Sourcepoint, AppConsent): stores the IAB TCF v2 values a TCF CMP writes on the user's answer.
package com.taltator.addapptr.stubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Writes the IAB TCF keys into the app's default shared preferences (package name + "_preferences").
 * Accept all sets every vendor, purpose and special feature to '1', reject all sets them to '0'.
 */
public final class TcfPreferences {
    public static final int VENDOR_COUNT = 1000;
    public static final int PURPOSE_COUNT = 11;
    public static final int SPECIAL_FEATURE_COUNT = 2;
    /** Additional-consent provider ids 1..PROVIDER_COUNT, all listed on accept, none on reject. */
    public static final int PROVIDER_COUNT = 5000;

    public static final String TC_STRING = "IABTCF_TCString";
    public static final String GDPR_APPLIES = "IABTCF_gdprApplies";
    public static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";
    public static final String VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests";
    public static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    public static final String PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests";
    public static final String SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns";
    public static final String ADDITIONAL_CONSENT = "IABTCF_AddtlConsent";

    private TcfPreferences() {
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean hasStoredConsent(Context context) {
        return preferences(context).getString(TC_STRING, null) != null;
    }

    /** The stored binary string for {@code key}, or null. */
    public static String stored(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void clear(Context context) {
        preferences(context).edit()
                .remove(TC_STRING).remove(GDPR_APPLIES).remove(VENDOR_CONSENTS).remove(VENDOR_LEGITIMATE_INTERESTS)
                .remove(PURPOSE_CONSENTS).remove(PURPOSE_LEGITIMATE_INTERESTS).remove(SPECIAL_FEATURES_OPT_INS)
                .remove(ADDITIONAL_CONSENT)
                .commit();
    }

    /**
     * Writes only the keys listed above, with IABTCF_gdprApplies always 1. The IAB TCF spec also
     * has a CMP store keys such as IABTCF_CmpSdkID, IABTCF_CmpSdkVersion, IABTCF_PolicyVersion,
     * IABTCF_PublisherCC and IABTCF_PurposeOneTreatment, and write gdprApplies 0 where GDPR does
     * not apply.
     */
    public static void store(Context context, boolean acceptAll, int cmpId) {
        char bit = acceptAll ? '1' : '0';
        StringBuilder providers = new StringBuilder("2~");
        if (acceptAll) {
            for (int id = 1; id <= PROVIDER_COUNT; id++) {
                if (id > 1) providers.append('.');
                providers.append(id);
            }
        }
        providers.append("~dv.");
        preferences(context).edit()
                .putString(TC_STRING, tcString(acceptAll, cmpId, System.currentTimeMillis()))
                .putInt(GDPR_APPLIES, 1)
                .putString(VENDOR_CONSENTS, repeat(bit, VENDOR_COUNT))
                .putString(VENDOR_LEGITIMATE_INTERESTS, repeat(bit, VENDOR_COUNT))
                .putString(PURPOSE_CONSENTS, repeat(bit, PURPOSE_COUNT))
                .putString(PURPOSE_LEGITIMATE_INTERESTS, repeat(bit, PURPOSE_COUNT))
                .putString(SPECIAL_FEATURES_OPT_INS, repeat(bit, SPECIAL_FEATURE_COUNT))
                .putString(ADDITIONAL_CONSENT, providers.toString())
                .commit();
    }

    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    /** Core segment of a TC string (IAB TCF v2 layout), base64url without padding. */
    public static String tcString(boolean acceptAll, int cmpId, long nowMillis) {
        long deciseconds = nowMillis / 100;
        Bits bits = new Bits();
        bits.add(2, 6);                 // version
        bits.add(deciseconds, 36);      // created
        bits.add(deciseconds, 36);      // last updated
        bits.add(cmpId, 12);
        bits.add(1, 12);                // CMP version
        bits.add(1, 6);                 // consent screen
        bits.add('E' - 'A', 6).add('N' - 'A', 6);   // consent language
        // Fixed at 1 here, whereas a real CMP writes the version of the Global Vendor List it
        // showed.
        bits.add(1, 12);                // vendor list version
        bits.add(4, 6);                 // policy version
        bits.add(1, 1);                 // service specific
        bits.add(0, 1);                 // non-standard texts
        bits.flags(acceptAll, SPECIAL_FEATURE_COUNT, 12);
        bits.flags(acceptAll, PURPOSE_COUNT, 24);   // purpose consents
        bits.flags(acceptAll, PURPOSE_COUNT, 24);   // purpose legitimate interests
        bits.add(0, 1);                 // purpose one treatment
        bits.add('A' - 'A', 6).add('A' - 'A', 6);   // publisher country code
        for (int section = 0; section < 2; section++) { // vendor consents, vendor legitimate interests
            int maxVendorId = acceptAll ? VENDOR_COUNT : 0;
            bits.add(maxVendorId, 16);
            bits.add(0, 1);             // bit field, not ranges
            bits.flags(true, maxVendorId, maxVendorId);
        }
        bits.add(0, 12);                // no publisher restrictions
        return Base64.encodeToString(bits.toBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static final class Bits {
        private final StringBuilder bits = new StringBuilder();

        Bits add(long value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                bits.append(((value >>> i) & 1L) == 1L ? '1' : '0');
            }
            return this;
        }

        /** The first {@code set} of {@code width} bits are {@code value}, the rest are 0. */
        Bits flags(boolean value, int set, int width) {
            for (int i = 0; i < width; i++) {
                bits.append(value && i < set ? '1' : '0');
            }
            return this;
        }

        byte[] toBytes() {
            byte[] bytes = new byte[(bits.length() + 7) / 8];
            for (int i = 0; i < bits.length(); i++) {
                if (bits.charAt(i) == '1') {
                    bytes[i / 8] |= (byte) (0x80 >>> (i % 8));
                }
            }
            return bytes;
        }
    }
}
