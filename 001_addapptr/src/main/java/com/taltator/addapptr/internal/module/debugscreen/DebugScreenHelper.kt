/*
 * Opens a debug dialog when the device is shaken, and builds text reports about the ad SDK's
 * runtime state. enableDebugScreen gets the accelerometer from the application's sensor service
 * and, if its range is large enough, creates a ShakeDetector whose callback calls showDebugDialog
 * on the delegate's current activity. The activity resume and pause hooks then register and
 * unregister that listener, but only after enabling has succeeded. getDebugInfoObject collects a
 * snapshot of placements, network lists, consent, test mode, extra SDKs, device model and
 * advertising ID. getDebugInfo and getDebugInfoForShakeHome turn that snapshot into text, showing
 * each section when the stored configuration is null or its matching flag is set.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ShakeDetector
import com.taltator.addapptr.internal.module.debugscreen.test.AATKitDebugShakeHomeDialog

/**
 * Class responsible for presenting debug screen.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class DebugScreenHelper(private val delegate: Delegate) {

    /**
     * Set to true only after a usable accelerometer is found, and back to false by
     * disableDebugScreen. The resume, pause and disable methods check it before touching the
     * sensor listener.
     */
    private var debugScreenEnabled = false
    private var debugDialog: AlertDialog? = null
    private var showingDebugDialog = false
    /**
     * The sensor manager, accelerometer and detector are stored by enableDebugScreen so that the
     * lifecycle hooks register and unregister the same listener on the same sensor.
     */
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var shakeDetector: ShakeDetector? = null
    // Every section shows until the app configures the screen.
    private var configuration: AATKitDebugScreenConfiguration? = AATKitDebugScreenConfiguration(null, null)
    /**
     * Holds the most recently created shake dialog. showDebugDialog checks it on the UI thread so
     * that a second shake does not open a second dialog.
     */
    var dialog: AATKitDebugShakeHomeDialog? = null

    /**
     * Supplies the activity that the dialog is shown on and the application that the sensor
     * service comes from. A null activity makes showDebugDialog do nothing.
     */
    interface Delegate {
        val activity: Activity?
        val application: Application
    }

    /**
     * Stores the configuration, which is read on each later text render and passed to each dialog
     * built afterwards.
     */
    fun configureDebugScreen(configuration: AATKitDebugScreenConfiguration) {
        this.configuration = configuration
    }

    /**
     * Calling this again after a successful enable does nothing. Passing false sets up the
     * detector without registering it, so listening starts at the next handleActivityResume.
     */
    fun enableDebugScreen(registerListener: Boolean) {
        if (debugScreenEnabled) {
            return
        }
        sensorManager = delegate.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // If no Sensor or sensor max range is less than MIN_ACCELEROMETER_RANGE, do not proceed further
        if (accelerometer == null) {
            return
        }
        // The sensor's maximum range is checked against MIN_ACCELEROMETER_RANGE. A range of 16
        // returns here with the screen still disabled, while a range of 20 continues.
        if (accelerometer!!.maximumRange < MIN_ACCELEROMETER_RANGE) {
            return
        }
        // The flag is set before the optional registration, so a later handleActivityResume
        // registers the listener even when registerListener was false.
        debugScreenEnabled = true
        // The detector is built only once and then reused on every later enable, so register and
        // unregister calls always refer to the same object. It is given the sensor's maximum
        // range.
        if (shakeDetector == null) {
            shakeDetector = ShakeDetector(
                accelerometer!!.maximumRange,
                object : ShakeDetector.OnShakeListener {
                    override fun onShake() {
                        showDebugDialog()
                    }
                }
            )
        }
        // SENSOR_DELAY_UI asks Android for the rate it uses for user-interface updates.
        if (registerListener) {
            sensorManager!!.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Returns early when there is no activity or the activity is finishing.
     */
    fun showDebugDialog() {
        val act = delegate.activity ?: return
        if (act.isFinishing || showingDebugDialog) {
            return
        }

        // The isShowing check and the dialog construction both run on the activity's UI thread.
        // runOnUiThread runs the block straight away if the caller is already on that thread.
        act.runOnUiThread {
            // If a dialog is still visible, a repeated shake is ignored instead of stacking a new
            // dialog.
            if (dialog != null && dialog!!.isShowing) return@runOnUiThread
            // The debug snapshot is taken once, when the dialog opens. It is not refreshed while
            // the dialog is shown.
            dialog = AATKitDebugShakeHomeDialog(act, configuration, getDebugInfoObject())
            dialog?.show()
        }
    }

    /**
     * Unregisters the listener but keeps the detector. A later enableDebugScreen fetches the
     * sensor again and reuses the same detector.
     */
    fun disableDebugScreen() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
            debugScreenEnabled = false
        }
    }

    /**
     * Reopens the dialog on resume only when showingDebugDialog is set and the activity is not
     * finishing.
     */
    fun onActivityResume(activity: Activity) {
        if (showingDebugDialog && !activity.isFinishing) {
            activity.runOnUiThread { showDebugDialog() }
        }
    }

    /**
     * Pairs with handleActivityPause. Each resume registers the listener again while the screen is
     * enabled.
     */
    fun handleActivityResume() {
        if (debugScreenEnabled) {
            sensorManager?.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Stops sensor callbacks while the activity is paused. It leaves debugScreenEnabled true so
     * that the next resume registers the listener again.
     */
    fun handleActivityPause() {
        if (debugScreenEnabled) {
            sensorManager?.unregisterListener(shakeDetector)
        }
        debugDialog?.dismiss()
        debugDialog = null
    }

    /**
     * Builds the snapshot that both text renderers and the dialog use, reading shared state from
     * PlacementBuilder, SupportedNetworks, AdRequestParams and ConsentHelper at the moment of the
     * call.
     */
    fun getDebugInfoObject(): AATKitDebugInfo {
        val placementDebugInfos = PlacementBuilder.placements.map { it.getDebugInfo() }
        val availableAdNetworks = SupportedNetworks.getNetworks().toList()
        val disabledAdNetworks = SupportedNetworks.getDisabledNetworks().toList()
        val networksWithRemovedSdks = SupportedNetworks.getNetworksWithRemovedSdks().toList()
        val unsupportedAdNetworks = SupportedNetworks.getUnsupportedNetworks().toList()
        val deviceType = AdRequestParams.getModel()
        // The three consent fields are filled only when the configured consent is a
        // ConsentImplementation. For any other type, or no configuration, they are all null.
        val consent = ConsentHelper.configuration?.consent as? ConsentImplementation
        var testBundleId: String? = null
        var testId: Int? = null
        // A test bundle takes priority over a test app ID, and an ID of 0 means no test ID. With
        // bundle "x" and ID 5, only testBundleId is set. With no bundle and ID 0, both stay null.
        if (AdRequestParams.getTestAppBundle() != null) {
            testBundleId = AdRequestParams.getTestAppBundle()
        } else if (AdRequestParams.getTestAppId() != 0) {
            testId = AdRequestParams.getTestAppId()
        }
        val extraSDKs = mutableListOf<String>()
        if (PrebidHelper.hasPrebidLibrary) {
            extraSDKs.add("Prebid SDK")
        }
        // Each optional SDK is detected by looking up one of its classes. The name is added to the
        // list only if the lookup succeeds.
        addSDKIfClassExists(extraSDKs, "SourcePoint CMP", "com.sourcepoint.cmplibrary.SpClient")
        addSDKIfClassExists(extraSDKs, "GoogleUserMessagingPlatform", "com.google.android.ump.UserMessagingPlatform")

        return AATKitDebugInfo(
            testBundleId,
            testId,
            consent?.consentType,
            consent?.consentStringVersion,
            consent?.usedConsent,
            placementDebugInfos,
            availableAdNetworks,
            disabledAdNetworks,
            networksWithRemovedSdks,
            unsupportedAdNetworks,
            extraSDKs,
            deviceType,
            advertisingId
        )
    }

    /**
     * The false argument loads the class without running its static initialisers. A
     * ClassNotFoundException leaves the list unchanged, and other throwables are not caught.
     */
    private fun addSDKIfClassExists(sdkList: MutableList<String>, SDKName: String, className: String) {
        try {
            Class.forName(className, false, CMPImplementation::class.java.classLoader)
            sdkList.add(SDKName)
        } catch (ignored: ClassNotFoundException) {
        }
    }

    /**
     * When consent is required, the ID is returned only if ConsentHelper reports consent for the
     * advertising ID, otherwise it is null. When consent is not required, the ID is returned
     * directly.
     */
    private val advertisingId: String?
        get() = if (ConsentHelper.isConsentRequired) {
            if (ConsentHelper.addApptrHasConsentForAdId()) AdvertisingIdHelper.advertisingIdString else null
        } else {
            AdvertisingIdHelper.advertisingIdString
        }

    /**
     * Produces the short summary: the SDK version, then the app ID, then the test mode line. A
     * null configuration shows every line.
     */
    fun getDebugInfoForShakeHome(): String {
        val debugInfo = StringBuilder()
        val debugInfoData = getDebugInfoObject()

        debugInfo.append("AATKit Version: ").append(Version.FULL_NAME).append("\n\n")

        if (configuration != null) {
            if (configuration!!.showBundleId) {
                debugInfo.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
            }
        } else {
            debugInfo.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }

        // When a configuration is set and showTestMode is false, the summary stops after the
        // version and app ID. For example, with showBundleId true it returns "AATKit Version:
        // …\n\nApp ID: …\n".
        if (configuration != null) {
            if (!configuration!!.showTestMode) {
                return debugInfo.toString()
            }
        }
        // Only one mode line is written: the bundle if present, otherwise a non-zero test ID,
        // otherwise "Live Mode".
        if (debugInfoData.testBundleId != null) {
            debugInfo.append("Using test bundle: ").append(debugInfoData.testBundleId).append("\n\n")
        } else {
            val testId = debugInfoData.testId
            if (testId != null && testId != 0) {
                debugInfo.append("Using test ID:").append(testId).append("\n\n")
            } else {
                debugInfo.append("Live Mode\n\n")
            }
        }

        return debugInfo.toString()
    }

    /**
     * Produces the full report. Every section follows the same rule: it is written when
     * configuration is null or when its flag is true, and skipped when the flag is false. To add a
     * section, both branches have to be updated.
     */
    fun getDebugInfo(): String {
        val debugInfo = StringBuilder()

        val debugInfoData = getDebugInfoObject()

        debugInfo.append("AATKit Version: ").append(Version.FULL_NAME).append("\n\n")

        if (configuration != null) {
            if (configuration!!.showBundleId) {
                debugInfo.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
            }
        } else {
            debugInfo.append("App ID: ").append(AdRequestParams.getAppID()).append("\n")
        }

        if (configuration != null) {
            if (!configuration!!.showTestMode) {
            } else {
                if (debugInfoData.testBundleId != null) {
                    debugInfo.append("Using test bundle: ").append(debugInfoData.testBundleId).append("\n\n")
                } else {
                    val testId = debugInfoData.testId
                    if (testId != null && testId != 0) {
                        debugInfo.append("Using test ID:").append(testId).append("\n\n")
                    } else {
                        debugInfo.append("Live Mode\n\n")
                    }
                }
            }
        } else {
            if (debugInfoData.testBundleId != null) {
                debugInfo.append("Using test bundle: ").append(debugInfoData.testBundleId).append("\n\n")
            } else {
                val testId = debugInfoData.testId
                if (testId != null && testId != 0) {
                    debugInfo.append("Using test ID:").append(testId).append("\n\n")
                } else {
                    debugInfo.append("Live Mode\n\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showConsent) {
            } else {
                // The consent lines use HTML bold and line-break tags, unlike the
                // newline-separated lines around them. Missing values are printed as the text
                // "null".
                debugInfo.append("<b>Consent type: </b>").append(debugInfoData.consentType ?: "null").append("<br><br>")
                debugInfo.append("<b>Used CMP: </b>").append(debugInfoData.usedConsent ?: "null").append("<br><br>")
                debugInfo.append("<b>Consent string version: </b>").append(debugInfoData.consentStringVersion ?: "null").append("<br><br>")
            }
        } else {
            debugInfo.append("<b>Consent type: </b>").append(debugInfoData.consentType ?: "null").append("<br><br>")
            debugInfo.append("<b>Used CMP: </b>").append(debugInfoData.usedConsent ?: "null").append("<br><br>")
            debugInfo.append("<b>Consent string version: </b>").append(debugInfoData.consentStringVersion ?: "null").append("<br><br>")
        }
        if (configuration != null) {
            if (!configuration!!.showLoadedAndLoadingAds) {
            } else {
                debugInfo.append("Currently loaded ads: \n")
                // Writes one block per placement. The type line appears only when the type is
                // non-empty, and the detail lines that follow are indented with tabs.
                for (placementDebugInfo in debugInfoData.placementDebugInfo) {
                    if (placementDebugInfo.placementType.isNotEmpty()) {
                        debugInfo.append("Placement: " + placementDebugInfo.placementType + '\n')
                    }
                    debugInfo.append("\t Placement Name: " + placementDebugInfo.placementName + '\n')
                    placementDebugInfo.activeFrequencyCapping?.let {
                        // describeFrequencyCapping starts each limit with a newline and two tabs,
                        // so the limits appear nested under this label.
                        debugInfo.append("\t Active Frequency Capping: " + describeFrequencyCapping(it) + '\n')
                    }
                    // A zero reload interval is left out. Any other value is printed as a raw
                    // number.
                    if (placementDebugInfo.bannerAutoReloadInterval != 0L) {
                        debugInfo.append("\t Banner AutoReload Interval: " + placementDebugInfo.bannerAutoReloadInterval + '\n')
                    }
                    // The remaining time is printed only when the initial delay is non-zero, one
                    // level deeper than the delay line.
                    if (placementDebugInfo.initialDelay != 0L) {
                        debugInfo.append("\t InitialDelay: " + placementDebugInfo.initialDelay + '\n')
                        debugInfo.append("\t\t RemainingTime: " + placementDebugInfo.remainingTime + '\n')
                    }
                    debugInfo.append("\t IsAdQualityEnabled: " + placementDebugInfo.isAdQualityActive + '\n')
                    if (placementDebugInfo.loadedAdsNetworkName.isNotEmpty()) {
                        debugInfo.append("\t LoadedAdNetworkName: " + placementDebugInfo.loadedAdsNetworkName + '\n')
                    }
                    debugInfo.append("\t IsLoadingNewAd: " + placementDebugInfo.isLoadingNewAd + '\n')
                    if (placementDebugInfo.lastShownAdNetworkName != null && placementDebugInfo.lastShownAdNetworkName!!.isNotEmpty()) {
                        debugInfo.append("\t LastShownAdNetworkName: " + placementDebugInfo.lastShownAdNetworkName + '\n')
                    }

                    // Lists the network name of each ad attached to a layout, separated by commas.
                    // The line is skipped when the list is null or empty.
                    if (placementDebugInfo.adsAttachedToLayout != null && placementDebugInfo.adsAttachedToLayout!!.isNotEmpty()) {
                        debugInfo.append("\t Ads attached to layout: ")
                            .append(placementDebugInfo.adsAttachedToLayout!!.joinToString { ad -> ad.config.network.name })
                            .append("\n")
                    }
                }
            }
        } else {
            debugInfo.append("Currently loaded ads: \n")
            // Same per-placement output as the configured branch, used when no configuration is
            // set.
            for (placementDebugInfo in debugInfoData.placementDebugInfo) {
                if (placementDebugInfo.placementType.isNotEmpty()) {
                    debugInfo.append("Placement: " + placementDebugInfo.placementType + '\n')
                }
                debugInfo.append("\t Placement Name: " + placementDebugInfo.placementName + '\n')
                placementDebugInfo.activeFrequencyCapping?.let {
                    debugInfo.append("\t Active Frequency Capping: " + describeFrequencyCapping(it) + '\n')
                }
                if (placementDebugInfo.bannerAutoReloadInterval != 0L) {
                    debugInfo.append("\t Banner AutoReload Interval: " + placementDebugInfo.bannerAutoReloadInterval + '\n')
                }
                if (placementDebugInfo.initialDelay != 0L) {
                    debugInfo.append("\t InitialDelay: " + placementDebugInfo.initialDelay + '\n')
                    debugInfo.append("\t\t RemainingTime: " + placementDebugInfo.remainingTime + '\n')
                }
                debugInfo.append("\t IsAdQualityEnabled: " + placementDebugInfo.isAdQualityActive + '\n')
                if (placementDebugInfo.loadedAdsNetworkName.isNotEmpty()) {
                    debugInfo.append("\t LoadedAdNetworkName: " + placementDebugInfo.loadedAdsNetworkName + '\n')
                }
                debugInfo.append("\t IsLoadingNewAd: " + placementDebugInfo.isLoadingNewAd + '\n')
                if (placementDebugInfo.lastShownAdNetworkName != null && placementDebugInfo.lastShownAdNetworkName!!.isNotEmpty()) {
                    debugInfo.append("\t LastShownAdNetworkName: " + placementDebugInfo.lastShownAdNetworkName + '\n')
                }

                if (placementDebugInfo.adsAttachedToLayout != null && placementDebugInfo.adsAttachedToLayout!!.isNotEmpty()) {
                    debugInfo.append("\t Ads attached to layout: ")
                        .append(placementDebugInfo.adsAttachedToLayout!!.joinToString { ad -> ad.config.network.name })
                        .append("\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showAvailableNetworks) {
            } else {
                // The header is written only when the list is non-empty, so an empty list adds
                // nothing to the report.
                if (debugInfoData.availableAdNetworks.isNotEmpty()) {
                    debugInfo.append("\nAvailable networks:\n")
                    for (availableNetworkName in debugInfoData.availableAdNetworks) {
                        debugInfo.append(availableNetworkName.toString()).append("\n")
                    }
                }
            }
        } else {
            if (debugInfoData.availableAdNetworks.isNotEmpty()) {
                debugInfo.append("\nAvailable networks:\n")
                for (availableNetworkName in debugInfoData.availableAdNetworks) {
                    debugInfo.append(availableNetworkName.toString()).append("\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showDisabledNetworks) {
            } else {
                // Same header-only-when-non-empty rule, applied to networks disabled in code.
                if (debugInfoData.disabledAdNetworks.isNotEmpty()) {
                    debugInfo.append("\nNetworks disabled from code:\n")
                    for (disabledNetworkName in debugInfoData.disabledAdNetworks) {
                        debugInfo.append(disabledNetworkName.toString()).append("\n")
                    }
                }
            }
        } else {
            if (debugInfoData.disabledAdNetworks.isNotEmpty()) {
                debugInfo.append("\nNetworks disabled from code:\n")
                for (disabledNetworkName in debugInfoData.disabledAdNetworks) {
                    debugInfo.append(disabledNetworkName.toString()).append("\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showRemovedNetworkSDKs) {
            } else {
                // Same rule, applied to networks whose SDK is absent.
                if (debugInfoData.removedAdNetworks.isNotEmpty()) {
                    debugInfo.append("\nNetworks with removed SDKs:\n")
                    for (removedNetworkName in debugInfoData.removedAdNetworks) {
                        debugInfo.append(removedNetworkName.toString()).append("\n")
                    }
                }
            }
        } else {
            if (debugInfoData.removedAdNetworks.isNotEmpty()) {
                debugInfo.append("\nNetworks with removed SDKs:\n")
                for (removedNetworkName in debugInfoData.removedAdNetworks) {
                    debugInfo.append(removedNetworkName.toString()).append("\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showUnsupportedNetworks) {
            } else {
                // Same rule, applied to networks unsupported on the device.
                if (debugInfoData.unsupportedAdNetworks.isNotEmpty()) {
                    debugInfo.append("\nNetworks not supported on this device:\n")
                    for (unsupportedNetworkName in debugInfoData.unsupportedAdNetworks) {
                        debugInfo.append(unsupportedNetworkName.toString()).append("\n")
                    }
                }
            }
        } else {
            if (debugInfoData.unsupportedAdNetworks.isNotEmpty()) {
                debugInfo.append("\nNetworks not supported on this device:\n")
                for (unsupportedNetworkName in debugInfoData.unsupportedAdNetworks) {
                    debugInfo.append(unsupportedNetworkName.toString()).append("\n")
                }
            }
        }
        if (configuration != null) {
            if (!configuration!!.showExtraSDKs) {
            } else {
                // Lists the names added by getDebugInfoObject: Prebid and any SDK whose class was
                // found.
                if (debugInfoData.extraSDKs.isNotEmpty()) {
                    debugInfo.append("\nExtra SDKs:\n")
                    for (extraSDKName in debugInfoData.extraSDKs) {
                        debugInfo.append(extraSDKName).append("\n")
                    }
                }
            }
        } else {
            if (debugInfoData.extraSDKs.isNotEmpty()) {
                debugInfo.append("\nExtra SDKs:\n")
                for (extraSDKName in debugInfoData.extraSDKs) {
                    debugInfo.append(extraSDKName).append("\n")
                }
            }
        }
        if (configuration != null) {
            if (configuration!!.showDeviceType) {
                // The device type and advertising ID are written without a trailing newline,
                // because they are the last entries in the report.
                debugInfo.append("\nDevice type: ").append(debugInfoData.deviceType)
            }
        } else {
            debugInfo.append("\nDevice type: ").append(debugInfoData.deviceType)
        }
        if (configuration != null) {
            if (!configuration!!.showAdvertisingId) {
            } else {
                // A null advertising ID, whether from missing consent or no stored value, is
                // printed as "Unavailable".
                debugInfo.append("\nAdvertising ID: ").append(debugInfoData.advertisingId ?: "Unavailable")
            }
        } else {
            debugInfo.append("\nAdvertising ID: ").append(debugInfoData.advertisingId ?: "Unavailable")
        }

        return debugInfo.toString()
    }

    companion object {
        /**
         * The lower limit for the accelerometer's maximum range, below which enableDebugScreen
         * leaves the screen disabled.
         */
        private const val MIN_ACCELEROMETER_RANGE = 19

        /**
         * Turns the frequency caps into text, where 0 means no limit for a period. It returns
         * "None" when all five per-period caps are 0. minTimeBetweenImpressions is not part of
         * that check, so a value of 60 with all caps at 0 still gives "None".
         */
        fun describeFrequencyCapping(frequencyCapping: PlacementDebugInfo.FrequencyCappingDebugInfo): String {
            val noFrequencyCapping = frequencyCapping.maxImpressionsPerDay == 0
                    && frequencyCapping.maxImpressionsPerHour == 0
                    && frequencyCapping.maxImpressionsPerWeek == 0
                    && frequencyCapping.maxImpressionsPerMonth == 0
                    && frequencyCapping.maxImpressionsPerSession == 0

            return if (noFrequencyCapping) {
                "None"
            } else {
                // The non-zero caps are added in a fixed order: session, hour, day, week, month,
                // then minimum time. For example, hour 3 and day 10 give "\n\t\t
                // maxImpressionsPerHour: 3\n\t\t maxImpressionsPerDay: 10".
                var result = ""
                if (frequencyCapping.maxImpressionsPerSession != 0) {
                    result += "\n\t\t maxImpressionsPerSession: ${frequencyCapping.maxImpressionsPerSession}"
                }
                if (frequencyCapping.maxImpressionsPerHour != 0) {
                    result += "\n\t\t maxImpressionsPerHour: ${frequencyCapping.maxImpressionsPerHour}"
                }
                if (frequencyCapping.maxImpressionsPerDay != 0) {
                    result += "\n\t\t maxImpressionsPerDay: ${frequencyCapping.maxImpressionsPerDay}"
                }
                if (frequencyCapping.maxImpressionsPerWeek != 0) {
                    result += "\n\t\t maxImpressionsPerWeek: ${frequencyCapping.maxImpressionsPerWeek}"
                }
                if (frequencyCapping.maxImpressionsPerMonth != 0) {
                    result += "\n\t\t maxImpressionsPerMonth: ${frequencyCapping.maxImpressionsPerMonth}"
                }
                if (frequencyCapping.minTimeBetweenImpressions != 0) {
                    result += "\n\t\t minTimeBetweenImpressions: ${frequencyCapping.minTimeBetweenImpressions}"
                }
                result
            }
        }
    }
}
