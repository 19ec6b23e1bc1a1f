/*
 * Shared base for the adapter classes. It reports initialization success at once, turns
 * AATKitAdmobAdapter version strings into the mediation SDK's VersionInfo, and holds the format
 * and key constants.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration

open class BaseAdapter : Adapter(){

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // Succeeds without doing any work. AATKit setup is left to each load, as the rewarded
        // adapter does with initializeIfNeeded.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    override fun getVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.getVersion())
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.getSdkVersion())
    }

    private fun createVersionInfo(versionString: String): com.google.android.gms.ads.VersionInfo {
        val splits: Array<String> =
            versionString.split('.').toTypedArray()
        val major = splits[0].toInt()
        val minor = splits[1].toInt()
        val micro = splits[2].toInt()
        return com.google.android.gms.ads.VersionInfo(major, minor, micro)
    }

    /**
     * REWARDED, together with the parsed parameters, selects the placement name in the rewarded
     * adapter.
     */
    companion object {
        const val EMPTY_JSON: String = "{}"
        const val PARAMETER: String = "parameter"
        const val FULLSCREEN: String = "Fullscreen"
        const val NATIVE: String = "Native"
        const val REWARDED: String = "Rewarded"
    }
}
