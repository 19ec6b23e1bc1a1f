// Stand-in for Sourcepoint's CMP library `spConsentLibLazy { }` delegate: only the members this project calls.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

/** `val lib: SpConsentLib by spConsentLibLazy { activity = a; spClient = c; spConfig = cfg }` */
fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> =
    lazy { SpConsentLibBuilder().apply(block).build() }

class SpConsentLibBuilder {
    var activity: Activity? = null
    var spClient: SpClient? = null
    var spConfig: SpConfig? = null

    fun build() = SpConsentLib(
        checkNotNull(activity) { "activity is not set" },
        checkNotNull(spClient) { "spClient is not set" },
        checkNotNull(spConfig) { "spConfig is not set" }
    )
}
