/*
 * Sends an HTTP GET on a background thread that starts as soon as the object is built. The thread
 * just calls sendRequest on its GetRequest, which reports to the given listener; cancel stops that
 * request, then interrupts the thread and logs any failure.
 */
package com.taltator.addapptr.internal.http

import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.module.Logger
import java.util.HashMap

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AsyncGetRequest(
    url: String,
    params: HashMap<String, String>?,
    listener: GetRequest.GetRequestListener?,
    connectionTimeout: Int = 5000,
    socketTimeout: Int = 10000
) : Thread() {
    private val getRequest = GetRequest(url, params, listener, connectionTimeout, socketTimeout)

    /**
     * Construction alone sends the request; getRequest is declared above this block, so it is set
     * before run can read it.
     */
    init {
        start()
    }

    override fun run() {
        getRequest.sendRequest()
    }

    fun cancel() {
        getRequest.cancel()
        try {
            interrupt()
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to cancel AsyncGetRequest, exception: ${e.message}"))
            }
        }
    }
}
