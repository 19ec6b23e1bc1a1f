/*
 * Collects the device's and app's identifying values in one shared object. init must run first,
 * because it fills appId, the alternative bundle, the test account and the platform. The
 * advertising id arrives later through setRealAdvertisingId. rulesRequestParameters turns these
 * into the query map that ConfigDownloader sends with each request.
 */
package com.taltator.addapptr.internal.http

import android.app.Application
import android.os.Build
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.internal.Version
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's and app's parameters that go with every rules request and show on the debug
 * screen.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AdRequestParams {
    /**
     * The app's package name; null until init runs.
     */
    private var appId: String? = null
    private var testAppBundle: String? = null
    /**
     * 0 means no test account, and then no "testid" parameter is sent.
     */
    private var testAppId: Int = 0
    private var platform = AATKitConfiguration.Platform.ANDROID
    /**
     * Stays null until set, and while null no "advertisingid" parameter is sent.
     */
    private var realAdvertisingId: String? = null

    /**
     * The bundle the rules are asked for: the alternative bundle id when set, else the app's own.
     */
    fun init(application: Application, configuration: AATKitConfiguration) {
        appId = application.packageName
        testAppBundle = configuration.alternativeBundleId
        testAppId = configuration.testModeAccountId
        platform = configuration.platform
    }

    fun getAppID(): String? = appId

    fun getTestAppBundle(): String? = testAppBundle

    fun getTestAppId(): Int = testAppId

    /**
     * Joins the platform's model prefix, the manufacturer and the model with single spaces.
     */
    fun getModel(): String = platform.modelPrefix + " " + Build.MANUFACTURER + " " + Build.MODEL

    fun setRealAdvertisingId(advertisingId: String) {
        realAdvertisingId = advertisingId
    }

    /**
     * AdvertisingIdHelper hands over the app set id; nothing in this version sends or shows it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setAppSetId(appSetId: String?) {
    }

    /**
     * The device's first IPv4 address that is not loopback, or null.
     */
    fun getIP(): String? = try {
        // getNetworkInterfaces may return null, which is treated as no interfaces; any exception
        // while listing gives null.
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    } catch (e: Exception) {
        null
    }

    /**
     * The query parameters of a rules request, and of a report, which names the alternative bundle
     * only when useAlternativeBundle says so.
     */
    fun rulesRequestParameters(useAlternativeBundle: Boolean = true): HashMap<String, String> {
        val params = HashMap<String, String>()
        // For example, with an alternative bundle id set and useAlternativeBundle false, the value
        // is the platform prefix followed by the package name.
        params["bundle"] = testAppBundle?.takeIf { useAlternativeBundle } ?: (platform.platformPrefix + appId)
        if (testAppId != 0) params["testid"] = testAppId.toString()
        params["sdk"] = Version.NAME
        params["model"] = getModel()
        realAdvertisingId?.let { params["advertisingid"] = it }
        return params
    }
}
