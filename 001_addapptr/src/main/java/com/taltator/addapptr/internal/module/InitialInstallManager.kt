/*
 * Stores the time of the first init call as a persisted timestamp and reports the seconds elapsed
 * since then. Call init before getTimeFromInstall; until then the timestamp is 0.
 */
package com.taltator.addapptr.internal.module

object InitialInstallManager {

    private const val INITIAL_INSTALL_KEY = "aatkit_initial_install"
    private var installTimestamp = 0L

    fun init() {
        installTimestamp = SharedPreferencesHelper.read(INITIAL_INSTALL_KEY, 0L)
        // 0 means nothing was stored yet.
        if (installTimestamp == 0L) {
            installTimestamp = System.currentTimeMillis()
            SharedPreferencesHelper.write(INITIAL_INSTALL_KEY,  installTimestamp)
        }
    }

    fun getTimeFromInstall(): Long {
        val now = System.currentTimeMillis()
        // Integer division truncates: 90,500 ms elapsed gives 90.
        return (now - installTimestamp) / 1000
    }

}
