// Stand-in for Sourcepoint's CMP library SpClient: only the members this project calls.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

/** The app's callbacks; all run on the main thread. */
interface SpClient {
    fun onUIReady(view: View)
    fun onUIFinished(view: View)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    @Deprecated("Not called by this stand-in; onUIReady hands out the message.")
    fun onMessageReady(message: JSONObject)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onConsentReady(consent: SPConsents)
    fun onSpFinished(sPConsents: SPConsents)
    fun onNoIntentActivitiesFound(url: String)
    fun onError(error: Throwable)
}
