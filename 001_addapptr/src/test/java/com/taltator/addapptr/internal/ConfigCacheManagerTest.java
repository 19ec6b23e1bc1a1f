/*
 * Checks how the age of the cached rules' timestamp selects the cache state: cache first while
 * fresh, the server first once older, and the server only once much older. A missing or
 * non-numeric timestamp also means the server only. Both tests write through
 * SharedPreferencesHelper, which must be initialised before any read or write.
 */
package com.taltator.addapptr.internal;

import static org.junit.Assert.assertEquals;

import com.taltator.addapptr.internal.config.ConfigCacheManager;
import com.taltator.addapptr.internal.config.ConfigCacheManager.ConfigCacheState;
import com.taltator.addapptr.internal.module.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cached rules' age decides whether the cache or the server is asked first. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCacheManagerTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() {
        SharedPreferencesHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    private ConfigCacheState stateForAge(long ageMs) {
        // Stores now minus the age as a decimal string under the timestamp key, so the manager
        // sees rules exactly that old.
        SharedPreferencesHelper.INSTANCE.write("aatkit_cached_rules_timestamp_", String.valueOf(System.currentTimeMillis() - ageMs));
        return ConfigCacheManager.INSTANCE.getTimeStampRules();
    }

    @Test
    public void ageOfCachedRulesSelectsTheState() {
        // 35 hours gives cache first, 37 hours gives server first, and 337 hours gives server
        // only. The boundaries therefore fall between 35 and 37 hours and between 37 and 337
        // hours.
        assertEquals(ConfigCacheState.USE_CACHE_FIRST, stateForAge(35 * HOUR));
        assertEquals(ConfigCacheState.USE_API_FIRST, stateForAge(37 * HOUR));
        assertEquals(ConfigCacheState.USE_API_ONLY, stateForAge(337 * HOUR));
    }

    @Test
    public void missingOrBrokenTimestampAsksTheServerOnly() {
        // Fresh rules with a fresh timestamp give cache first. Clearing the cache removes the
        // timestamp, which falls back to server only, and so does an unparsable value such as
        // "yesterday".
        ConfigCacheManager.INSTANCE.writeRules("{}");
        ConfigCacheManager.INSTANCE.writeTimeStamp();
        assertEquals(ConfigCacheState.USE_CACHE_FIRST, ConfigCacheManager.INSTANCE.getTimeStampRules());
        ConfigCacheManager.INSTANCE.clearCacheRules();
        assertEquals(ConfigCacheState.USE_API_ONLY, ConfigCacheManager.INSTANCE.getTimeStampRules());
        SharedPreferencesHelper.INSTANCE.write("aatkit_cached_rules_timestamp_", "yesterday");
        assertEquals(ConfigCacheState.USE_API_ONLY, ConfigCacheManager.INSTANCE.getTimeStampRules());
    }
}
