/*
 * Base for consent management platform integrations that adds library-internal show, edit,
 * delegate and reload operations to CMP. Subclasses call onSuccessfulInitialization to set
 * isSuccessfullyInitialized. They can use checkRequiredClasses to confirm that the classes they
 * depend on can be loaded.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.module.Logger

/**
 * An implementation of CMP interface.
 *
 * On top of the [CMP] interface this class offers a few methods callable from this lib.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class CMPImplementation : CMP {
    /**
     * Starts false and is set only through onSuccessfulInitialization. Nothing in this class
     * resets it to false.
     */
    internal var isSuccessfullyInitialized = false
        private set

    internal abstract fun showIfNeeded(activity: Activity)
    internal abstract fun editConsent(activity: Activity)
    internal abstract fun setDelegate(delegate: CMPDelegate)
    internal abstract fun reload(activity: Activity)

    protected fun onSuccessfulInitialization() {
        isSuccessfullyInitialized = true
    }

    protected fun checkRequiredClasses(classNames: Array<String>): Boolean {
        classNames.forEach { className ->
            try {
                // Passing false for initialize only checks that the class can be found, without
                // running its static initializers.
                Class.forName(className, false, CMPImplementation::class.java.classLoader)
            } catch (e: ClassNotFoundException) {
                Logger.e(this, "Class $className required by used CMP not found! CMP will not work.")
                // Stops at the first missing name, so later names are not checked and only that
                // one is logged. An empty array returns true.
                return false
            }
        }
        return true
    }
}
