/*
 * Turns a pipe-separated configuration string into Prebid's global settings and returns the Prebid
 * ad unit id from it, and passes an external user id on to Prebid. initAndExtractAdUnit first
 * checks that the Prebid classes are present, then parses the string with parseExtraInfo. Next it
 * writes the account, timeout, host and COPPA flag into Prebid's process-wide state. Every failure
 * is logged and gives null, so callers only need to check for null.
 */
package com.taltator.addapptr.ad.networkhelpers

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import org.prebid.mobile.ExternalUserId
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams

internal object PrebidHelper {

    internal enum class PrebidRequestStatus {
        IDLE,       // Initial status.
        REQUESTED,  // Prebid request has started
        RESPONDED,  // Prebid request has finished
        TIMEOUT     // Prebid request has timed out
    }

    /**
     * Null means the class lookup has not run yet, so the lookup happens once and later reads
     * reuse the stored answer.
     */
    private var _hasPrebidLibrary: Boolean? = null
    internal val hasPrebidLibrary: Boolean
        get() {
            if (_hasPrebidLibrary == null) {
                _hasPrebidLibrary = try {
                    // Passing false only looks the class up and does not run its static
                    // initialisation.
                    Class.forName("org.prebid.mobile.PrebidMobile", false, javaClass.classLoader)
                    true
                } catch (e: ClassNotFoundException) {
                    false
                }
            }
            return _hasPrebidLibrary == true
        }

    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {
        // Null or empty input returns null before the library check, so nothing is logged.
        if (extraInfo.isNullOrEmpty()) return null

        if (!hasPrebidLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(javaClass, "Prebid library not available"))
            }
            return null
        }

        try {
            val prebidIdentifiersResult = parseExtraInfo(extraInfo)

            // On a parse error it returns before any Prebid setter runs, leaving earlier settings
            // as they were.
            val prebidIdentifiers = when (prebidIdentifiersResult) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(javaClass, "Failed to initialize Prebid library: ${prebidIdentifiersResult.message}")
                        )
                    }
                    return null
                }
                is ActionResult.Success -> {
                    prebidIdentifiersResult.value
                }
            }

            // These setters change global Prebid state, so each successful call overwrites the
            // values from the previous one.
            PrebidMobile.setApplicationContext(context)
            PrebidMobile.setPrebidServerAccountId(prebidIdentifiers.prebidAccount)
            PrebidMobile.setTimeoutMillis(3000)

            // Example: "rubicon" selects the built-in host, while any other value, such as a full
            // URL, is written into the shared Host.CUSTOM entry.
            when (prebidIdentifiers.prebidHostUrl) {
                "appnexus" -> {
                    PrebidMobile.setPrebidServerHost(Host.APPNEXUS)
                }
                "rubicon" -> {
                    PrebidMobile.setPrebidServerHost(Host.RUBICON)
                }
                else -> {
                    Host.CUSTOM.hostUrl = prebidIdentifiers.prebidHostUrl
                    PrebidMobile.setPrebidServerHost(Host.CUSTOM)
                }
            }

            // The child-directed flag is read once, at the time of this call.
            TargetingParams.setSubjectToCOPPA(ChildNetworkStopList.isChildDirected)

            return prebidIdentifiers.prebidAdUnit
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Failed to initialize Prebid library"), e)
            }
            return null
        }
    }

    /**
     * Hands the LiveRamp envelope to Prebid as an external user id, so it goes out with the next
     * Prebid requests. A null envelope clears it.
     */
    fun updateLiveRampEnvelope(envelope: String?) {
        if (!hasPrebidLibrary) return
        // atype 3: a person-based id.
        TargetingParams.setExternalUserIds(
            envelope?.let { listOf(ExternalUserId("liveramp.com", listOf(ExternalUserId.UniqueId(it, 3)))) }
        )
    }

    data class ParsedExtraInfo(val prebidHostUrl: String, val prebidAccount: String, val prebidAdUnit: String)

    @VisibleForTesting
    fun parseExtraInfo(extraInfo: String): ActionResult<ParsedExtraInfo> {
        val extraInfoPairs = try {
            // Example: "prebidHost=rubicon|prebidAccount=1|prebidAdUnit=x" gives three entries. If
            // a key appears twice, the last one wins. In "a=b=c" only "b" is kept.
            extraInfo
                .split("|")
                .associate {
                    // A pair with no "=" has no second element, so destructuring throws and the
                    // catch below returns Error.
                    val (key, value) = it.split("=")
                    key to value
                }
        } catch (e: Exception) {
            return ActionResult.Error("Failed to parse extraInfo string as key-value pairs")
        }

        /**
         * Keys are matched exactly, and the Error names the first missing key in this order.
         */
        val prebidHostUrl = extraInfoPairs["prebidHost"] ?: return ActionResult.Error("Value for prebidHost not found")
        val prebidAccount = extraInfoPairs["prebidAccount"] ?: return ActionResult.Error("Value for prebidAccount not found")
        val prebidAdUnit = extraInfoPairs["prebidAdUnit"] ?: return ActionResult.Error("Value for prebidAdUnit not found")

        return ActionResult.Success(ParsedExtraInfo(prebidHostUrl, prebidAccount, prebidAdUnit))
    }
}
