/*
 * Supplies a publisher identifier as a random UUID kept in shared preferences together with the
 * time it was stored. Reading PPID first checks the enable flag, then ad-ID consent, and returns
 * null if either fails. Otherwise it reuses the stored value, or generates and stores a new one
 * when none exists or when its timestamp is more than 12 months old.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.internal.ConsentHelper
import java.util.Calendar
import java.util.UUID

object PPIDManager {
    /**
     * Defaults to false, so PPID returns null until this flag is set.
     */
    var automaticPpidEnabled = false

    private const val PPID_SHARED_PREFERENCES_KEY = "aatkit_ppid_string"
    private const val PPID_SHARED_PREFERENCES_TIMESTAMP_KEY = "aatkit_ppid_timestamp"

    private val ppid: String?
        get() = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_KEY, null)
    
    /**
     * A missing timestamp reads as 0L, which PPID treats as having no stored identifier.
     */
    private val ppidTimestamp: Long
        get() = SharedPreferencesHelper.read(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, 0L)

    private fun storePpidToSharedPreferences(newPPID: String) {
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_KEY, newPPID)
        // Each new identifier resets the timestamp to now, which restarts its 12-month lifetime.
        val timeStamp = System.currentTimeMillis()
        SharedPreferencesHelper.write(PPID_SHARED_PREFERENCES_TIMESTAMP_KEY, timeStamp)
    }


    /**
     * Returns the stored PPID, generating and storing a new one if none exists or it is older than 12 months.
     * @return the PPID, or null if automatic PPID is disabled or there is no consent
     */
    val PPID: String?
        get() {
            if (!automaticPpidEnabled) {
                Logger.d { "Automatic PPID is disabled" }
                return null
            }
            if (!ConsentHelper.addApptrHasConsentForAdId()) {
                Logger.d { "AATKit does not have consent, PPID cannot be retrieved" }
                return null
            }
            var ppid = ppid
            val ppidTimestamp = ppidTimestamp
            // An identifier without a timestamp is also replaced, since its age cannot be checked.
            if (null == ppid || 0L == ppidTimestamp) {
                Logger.d { "No PPID found in shared preferences, generating a new one" }
                ppid = UUID.randomUUID().toString()
                storePpidToSharedPreferences(ppid)
                return ppid
            }
            if (isOlderThan12Months(ppidTimestamp)) {
                Logger.d { "PPID timestamp is older than 12 months, generating a new one" }
                ppid = UUID.randomUUID().toString()
                storePpidToSharedPreferences(ppid)
                return ppid
            }
            return ppid
        }

    /**
     * Calendar month arithmetic gives exactly 12 calendar months back from now rather than a fixed
     * day count.
     */
    private fun isOlderThan12Months(milliseconds: Long): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        calendar.add(Calendar.MONTH, -12) // 12 months ago
        val twelveMonthsAgoMillis = calendar.timeInMillis

        // The comparison is strict, so a timestamp falling exactly on the cutoff still counts as
        // current.
        return milliseconds < twelveMonthsAgoMillis
    }
}
