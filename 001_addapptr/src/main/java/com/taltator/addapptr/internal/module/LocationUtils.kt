/*
 * Gives the networks the device's most recent known location when the configuration allows it.
 * init stores the application context weakly, along with the on or off switch. getLocation asks
 * every enabled provider and returns the newest fix.
 */
package com.taltator.addapptr.internal.module

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.annotation.RestrictTo
import java.lang.ref.WeakReference

/**
 * Last known location for the networks' targeting, when the configuration enables geo location.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object LocationUtils {
    /**
     * Weak, so the context can still be garbage-collected; if it is, getLocation returns null.
     */
    private var context: WeakReference<Context>? = null

    var isGeoTrackingEnabled: Boolean = false
        private set

    /**
     * Renamed on the JVM because the property's getter already has this name.
     */
    @JvmName("isGeoTrackingEnabledFn") fun isGeoTrackingEnabled(): Boolean = isGeoTrackingEnabled

    /**
     * Renamed on the JVM because getLocation already has the getter's name; each read asks the
     * providers again.
     */
    val location: Location?
        @JvmName("locationValue") get() = getLocation()

    fun init(context: Context, useGeoLocation: Boolean) {
        this.context = WeakReference(context.applicationContext)
        isGeoTrackingEnabled = useGeoLocation
    }

    /**
     * Null when geo tracking is off, no permission is granted or no provider knows a location.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        if (!isGeoTrackingEnabled) return null
        val manager = context?.get()?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Among the enabled providers' last fixes, the newest one by time wins.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }
}
