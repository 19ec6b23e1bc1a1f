package com.taltator.addapptr.internal.module

import android.text.TextUtils

import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitUserTargeting

/**
 * Holds targeting information.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
open class TargetingInformation {
    var keywordTargetingMap: Map<String, List<String>>? = null
    var userTargeting: AATKitUserTargeting? = null

    private var _contentTargetingUrl: String? = null
    private var _multiContentTargetingUrls: List<String>? = null

    open var contentTargetingUrl: String?
        @CallSuper
        get() = _contentTargetingUrl?.takeIf { it.isNotEmpty() }
        set(value) {
            _contentTargetingUrl = value
        }

    open var multiContentTargetingUrls: List<String>?
        get() = _multiContentTargetingUrls?.takeIf { it.isNotEmpty() }
        set(value) {
            _multiContentTargetingUrls = value
        }

    constructor()

    constructor(keywordTargetingMap: Map<String, List<String>>?, userTargeting: AATKitUserTargeting?, contentTargetingUrl: String?, multiContentTargetingUrls: List<String>?) {
        this.keywordTargetingMap = keywordTargetingMap
        // Backing fields are written directly, so overriding setters in subclasses are not called
        // during construction.
        this._contentTargetingUrl = contentTargetingUrl
        this._multiContentTargetingUrls = multiContentTargetingUrls
        this.userTargeting = userTargeting
    }

    /**
     * Joins the values of each keyword with the delimiter, then joins those results with the delimiter as well.
     * Returns an empty string if no keyword targeting map is set.
     *
     * @param delimiter string used to delimit the values
     * @return concatenated keywords
     */
    fun getValuesAsString(delimiter: String): String {
        val temp: MutableList<String> = ArrayList()
        // Values follow the map's iteration order. Example: {"a": ["x","y"], "b": ["z"]} with ","
        // gives "x,y,z".
        keywordTargetingMap?.values?.forEach { temp.add(TextUtils.join(delimiter, it)) }
        return TextUtils.join(delimiter, temp)
    }
}
