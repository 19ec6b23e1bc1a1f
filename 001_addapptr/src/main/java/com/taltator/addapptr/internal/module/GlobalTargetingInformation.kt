/*
 * Process-wide targeting settings that add server-provided values to TargetingInformation. A
 * content URL set locally takes precedence: the getter falls back to the server URL only while the
 * inherited value is null. The multi-content URL list is stored only in this object's own field,
 * which neither accessor shown passes to the superclass.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object GlobalTargetingInformation : TargetingInformation() {
    var keywordTargetingFromServer: Map<String, List<String>>? = null
    private var contentTargetingUrlFromServer: String? = null
    private var multiContentTargetingUrlsField: List<String>? = null

    fun setContentTargetingUrlFromServer(contentTargetingUrlFromServer: String?) {
        this.contentTargetingUrlFromServer = contentTargetingUrlFromServer
    }

    override var contentTargetingUrl: String?
        get() = super.contentTargetingUrl ?: contentTargetingUrlFromServer
        set(value) { super.contentTargetingUrl = value }

    override var multiContentTargetingUrls: List<String>?
        get() = multiContentTargetingUrlsField
        set(multiContentTargetingUrls) {
            this.multiContentTargetingUrlsField = multiContentTargetingUrls
        }
}
