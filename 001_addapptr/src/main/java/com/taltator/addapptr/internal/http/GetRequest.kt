/*
 * Performs one HTTP GET with optional query parameters and headers. It reports the result to a
 * plain listener, or also the status code to a GetRequestStatusListener. Whether it sends itself
 * depends on the constructor: the listener constructor queues sendRequest on a shared thread pool,
 * while the other constructors leave the call to the caller. cancel may be called from any thread
 * and silences later callbacks; it is checked before connecting and again after the response code
 * arrives.
 */
package com.taltator.addapptr.internal.http

import android.net.Uri
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.module.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * An HTTP GET. Built with a listener (or for fire-and-forget tracking URLs), it sends itself on a
 * background thread at once; built from a URL alone, or with explicit timeouts as
 * AsyncGetRequest does, the caller sends it with sendRequest().
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class GetRequest(
    private val url: String,
    private val params: HashMap<String, String>?,
    private val listener: GetRequestListener?,
    private val connectionTimeout: Int,
    private val socketTimeout: Int,
    private val headerFields: Map<String, String> = emptyMap()
) {
    interface GetRequestListener {
        fun onGetRequestResponse(response: String)
        fun onGetRequestError()
    }

    /**
     * Also told the HTTP status when it is not a success, or is a success with no content (204).
     */
    interface GetRequestStatusListener : GetRequestListener {
        fun onGetRequestResponseCode(responseCode: Int)
    }

    /**
     * Volatile so a cancel from another thread is seen by the thread running sendRequest.
     */
    @Volatile
    private var cancelled = false

    /**
     * Builds the request without sending it.
     */
    constructor(url: String) : this(url, null, null, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT)

    constructor(
        url: String,
        params: HashMap<String, String>?,
        listener: GetRequestListener?,
        headerFields: Map<String, String> = emptyMap()
    ) : this(url, params, listener, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT, headerFields) {
        // Sent on the shared pool right after construction, so callbacks arrive on a pool thread.
        executor.execute { sendRequest() }
    }

    /**
     * Sends the request on the calling thread and tells the listener the outcome.
     * @return true when the server answered with a 2xx status.
     */
    fun sendRequest(): Boolean {
        if (cancelled) return false
        var connection: HttpURLConnection? = null
        return try {
            val builder = Uri.parse(url).buildUpon()
            // Each pair is appended as a query parameter, and Uri encodes it.
            params?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            connection = URL(builder.build().toString()).openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            connection.readTimeout = socketTimeout
            headerFields.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            // Reading the response code makes the connection and waits for the server, bounded by
            // the two timeouts.
            val code = connection.responseCode
            // Checked again because the request may have been cancelled while waiting for the
            // network.
            if (cancelled) return false
            if (code in 200..299) {
                // For a 204 a status listener gets the code and the body is not read.
                if (code == HttpURLConnection.HTTP_NO_CONTENT && listener is GetRequestStatusListener) {
                    listener.onGetRequestResponseCode(code)
                } else {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    listener?.onGetRequestResponse(body)
                }
                true
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Request to $url answered $code"))
                }
                (listener as? GetRequestStatusListener)?.onGetRequestResponseCode(code) ?: listener?.onGetRequestError()
                false
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Request to $url failed: ${e.message}"))
            }
            if (!cancelled) listener?.onGetRequestError()
            false
        } finally {
            // Runs on every path, including the early return after a cancel.
            connection?.disconnect()
        }
    }

    /**
     * The listener hears nothing more of a cancelled request.
     */
    fun cancel() {
        cancelled = true
    }

    companion object {
        private const val DEFAULT_CONNECTION_TIMEOUT = 5000
        private const val DEFAULT_SOCKET_TIMEOUT = 10000
        /**
         * A cached pool starts threads as needed and reuses idle ones for all requests.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
