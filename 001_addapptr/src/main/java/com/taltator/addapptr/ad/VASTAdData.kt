/*
 * Gives access to VAST XML and to impression, viewable-impression and click reporting, with
 * reporting limited to the library group.
 */
package com.taltator.addapptr.ad

import androidx.annotation.RestrictTo

interface VASTAdData {
    /**
     * Returns VAST XML data.
     */
    fun getXml(): String?

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    fun reportImpression()

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    fun reportViewableImpression()

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    fun reportClick()
}
