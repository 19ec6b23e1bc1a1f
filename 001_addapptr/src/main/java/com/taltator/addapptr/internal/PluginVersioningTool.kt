package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
/**
 * Allows to propagate additional plugin specific information next to AATKit's version name.
 */
object PluginVersioningTool {
    /**
     * Only the first call changes the version strings; later calls, even for another plugin, do
     * nothing.
     */
    private var alreadyAppended = false

    @JvmStatic
    /**
     * Propagates plugin's name and patch level to AATKit's version names.
     * @param pluginName Plugin's name, its reporting number is used in reporting.
     * @param patchLevel Patch level of the plugin.
     */
    fun appendPluginInformation(
        pluginName: PluginName,
        patchLevel: String
    ) {
        // Make sure, that information is appended only once.
        if (!alreadyAppended) {
            Version.NAME += "-${pluginName.reportingNumber}-${patchLevel}"
            Version.FULL_NAME += "-Plugin:${pluginName}-v.${patchLevel}"
            alreadyAppended = true
        }
    }

    /**
     * reportingNumber goes into Version.NAME and the enum name into Version.FULL_NAME, so
     * renumbering or renaming changes reported versions.
     */
    enum class PluginName(val reportingNumber: Int) {
        Adobe(1),
        Corona(2),
        Marmalade(3),
        Unity(4),
        Xamarin(5),
        ReactNative(6),
        Cordova(7),
        Capacitor(8),
        Flutter(9)
    }
}
