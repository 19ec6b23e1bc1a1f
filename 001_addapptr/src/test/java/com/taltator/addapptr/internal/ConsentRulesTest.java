/*
 * Checks two TCF building blocks that the consent handling relies on. TCF2ConsentReader reads
 * per-vendor and per-purpose consent from the binary strings a CMP stores in the default shared
 * preferences. TCStringDecoder decodes the last-updated time from the core segment of a TC string.
 */
package com.taltator.addapptr.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.taltator.addapptr.consent.TCF2ConsentReader;
import com.taltator.addapptr.internal.tcfdecoder.decoder.TCStringDecoder;
import com.taltator.addapptr.testing.SdkTestBase;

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
        // Uses the default preferences file, named package plus "_preferences", where the reader
        // looks for the IABTCF keys.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_VendorConsents", "0110")
                .putString("IABTCF_PurposeConsents", "1")
                .commit();
        TCF2ConsentReader reader = new TCF2ConsentReader(app);
        // With "0110", vendor 1 reads the first character, '0', and vendor 2 reads '1'. Id 5 lies
        // past the 4 characters and id 0 is not a valid id, so both give false.
        assertFalse(reader.consentForVendor(1));
        assertTrue(reader.consentForVendor(2));
        assertFalse("ids past the string have no consent", reader.consentForVendor(5));
        assertFalse("ids are 1-based", reader.consentForVendor(0));
        assertTrue(reader.consentForPurpose(1));
        // No legitimate-interest string was written, so every vendor reads false.
        assertFalse("a missing string grants nothing", reader.legitimateInterestForVendor(2));
    }

    @Test
    public void lastUpdatedIsDecodedFromTheCoreSegment() {
        // 16,000,000,000 deciseconds times 100 is 1,600,000,000,000 milliseconds, the Date
        // expected back.
        long deciseconds = 16_000_000_000L;
        // A second segment follows the dot, so only the core segment before it must be decoded for
        // the date.
        String tcString = SdkTestBase.tcStringUpdatedAt(deciseconds) + ".YAAAAAAAAAA";
        assertEquals(new Date(deciseconds * 100), TCStringDecoder.INSTANCE.getLastUpdated(tcString));
        // A string as short as "AA" yields null rather than a date.
        assertNull(TCStringDecoder.INSTANCE.getLastUpdated("AA"));
    }
}
