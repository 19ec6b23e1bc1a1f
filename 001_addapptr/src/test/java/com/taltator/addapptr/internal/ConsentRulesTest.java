package com.taltator.addapptr.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.taltator.addapptr.consent.TCF2ConsentReader;
import com.taltator.addapptr.internal.tcfdecoder.decoder.TCStringDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The TCF rules that the consent jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRulesTest {

    @Test
    public void vendorConsentsAreReadFromTheCmpsBinaryStrings() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("IABTCF_VendorConsents", "0110")
                .putString("IABTCF_PurposeConsents", "1")
                .commit();
        TCF2ConsentReader reader = new TCF2ConsentReader(app);
        assertFalse(reader.consentForVendor(1));
        assertTrue(reader.consentForVendor(2));
        assertFalse("ids past the string have no consent", reader.consentForVendor(5));
        assertFalse("ids are 1-based", reader.consentForVendor(0));
        assertTrue(reader.consentForPurpose(1));
        assertFalse("a missing string grants nothing", reader.legitimateInterestForVendor(2));
    }

    @Test
    public void lastUpdatedIsDecodedFromTheCoreSegment() {
        long deciseconds = 16_000_000_000L;
        byte[] core = new byte[12];
        // version 2 in the first 6 bits, LastUpdated as 36 bits from bit 42
        writeBits(core, 0, 6, 2);
        writeBits(core, 42, 36, deciseconds);
        String tcString = Base64.encodeToString(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".YAAAAAAAAAA";
        assertEquals(new Date(deciseconds * 100), TCStringDecoder.INSTANCE.getLastUpdated(tcString));
        assertNull(TCStringDecoder.INSTANCE.getLastUpdated("AA"));
    }

    private static void writeBits(byte[] buffer, int offset, int length, long value) {
        for (int i = 0; i < length; i++) {
            if (((value >> (length - 1 - i)) & 1) == 1) {
                int bit = offset + i;
                buffer[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
    }
}
