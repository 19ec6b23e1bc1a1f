/*
 * Stores and reads typed key/value pairs in one private SharedPreferences file, reached through an
 * Application that init stores behind a weak reference. Every call looks the Application up again;
 * if it has been collected, reads return the caller's default and writes and removes do nothing.
 * init must run before any call other than isInitialized, because reading the uninitialized
 * lateinit throws. Writes use apply, so they are queued and may not be on disk when the method
 * returns.
 */
package com.taltator.addapptr.internal.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.RestrictTo
import java.lang.ref.WeakReference

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object SharedPreferencesHelper {
    private const val SHARED_PREFERENCES_NAME = "com.taltator.addapptr"

    /**
     * A weak reference, so this object never keeps the Application alive on its own; get() may
     * therefore return null at any later call.
     */
    private lateinit var application: WeakReference<Application>

    /**
     * Lets callers check before touching application, which would throw
     * UninitializedPropertyAccessException if init has not run.
     */
    fun isInitialized(): Boolean = ::application.isInitialized

    fun init(application: Application) {
        // Calling init again replaces the stored reference; the last Application passed wins.
        this.application = WeakReference(application)
    }

    fun read(key: String, defaultValue: String?): String? {
        // getString already returns defaultValue for a missing key, so the elvis matters only when
        // the Application is gone.
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.getString(key, defaultValue)
            ?: return defaultValue
    }

    fun write(key: String, value: String) {
        val edit = application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.putString(key, value)
        edit?.apply()
    }

    /**
     * A key stored under a different type makes the typed getter throw ClassCastException instead
     * of returning the default.
     */
    fun read(key: String, defaultValue: Long): Long {
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.getLong(key, defaultValue) ?: return defaultValue
    }

    fun read(key: String, defaultValue: Int): Int {
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.getInt(key, defaultValue) ?: return defaultValue
    }

    fun write(key: String, value: Long) {
        val edit = application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.putLong(key, value)
        edit?.apply()
    }

    fun write(key: String, value: Int) {
        val edit = application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.putInt(key, value)
        edit?.apply()
    }

    fun read(key: String, defaultValue: Boolean): Boolean {
        return application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.getBoolean(key, defaultValue) ?: return defaultValue
    }

    fun write(key: String, value: Boolean) {
        val edit = application.get()?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.putBoolean(key, value)
        edit?.apply()
    }

    fun remove(key: String) {
        val settings: SharedPreferences? = application.get()
            ?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        settings?.let {
            // The contains check avoids opening and applying an editor when there is nothing to
            // delete.
            if (settings.contains(key)) {
                val editor = settings.edit()
                editor.remove(key)
                editor.apply()
            }
        }
    }
}
