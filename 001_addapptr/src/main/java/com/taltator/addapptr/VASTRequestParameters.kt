/*
 * Holds VAST video request settings and turns them into string key/value pairs; subclasses
 * override getRequestParameters, which throws here, and use the helpers to fill the map.
 */
package com.taltator.addapptr

import kotlin.jvm.JvmField

open class VASTRequestParameters {
    enum class VideoType {
        PreRoll, MidRoll, PostRoll
    }

    @JvmField
    var videoType: VideoType? = null

    @JvmField
    var VASTVersion: Int? = null

    /**
     * Fetches VAST ad parameters in form of key/value pairs. It is intended to be overridden
     * in subclasses.
     */
    open fun getRequestParameters(): Map<String, String> {
        throw UnsupportedOperationException()
    }

    fun addParameterToRequestMap(
        key: String, value: Any?,
        requestMaps: MutableMap<String, String>
    ) {
        // Null values are skipped, so an unset field adds no key; any other value is stored
        // through toString.
        value?.let { requestMaps[key] = it.toString() }
    }

    fun addParameterToRequestMap(
        key: String, value: Boolean?,
        map: MutableMap<String, String>
    ) {
        value?.let {
            // Booleans are written as 1 or 0, not true or false.
            val boolAsString = if (it) "1" else "0"
            map[key] = boolAsString
        }
    }

    open fun getAdNetwork(): AdNetwork? {
        return null
    }
}
