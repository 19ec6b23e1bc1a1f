/*
 * Sends one GET request, as a WorkManager job, to the URL found under "urlString" in the job's
 * input data. If it succeeds, the URL is passed to the configured reports delegate. If it fails,
 * the job asks WorkManager to retry until the attempt limit is reached.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger

class ReportingWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val urlString = inputData.getString("urlString")
        if (urlString == null) {
            Logger.e(this, "Reporting request failed, no URL provided")
            // Fails without retrying, since every retry would get the same missing input.
            return Result.failure()
        }
        val success = GetRequest(urlString).sendRequest()
        return if (success) {
            Logger.v(this, "Reporting request succeeded")
            // doWork runs off the main thread, so the delegate callback is posted to the main
            // looper.
            AATKit.adController?.configuration?.reportsDelegate?.let { delegate ->
                Handler(Looper.getMainLooper()).post { delegate.onReportsSent(urlString) }
            }
            Result.success()
        } else {
            // runAttemptCount starts at 0, so counts 0 to 4 return retry and count 5 returns
            // failure.
            if (runAttemptCount < MAX_RETRY_COUNT) {
                Logger.w(
                        this,
                        "Reporting request failed after ${runAttemptCount + 1} attempts, retrying"
                )
                Result.retry()
            } else {
                Logger.w(
                        this,
                        "Reporting request failed, giving up after $MAX_RETRY_COUNT attempts"
                )
                Result.failure()
            }
        }
    }

    companion object {
        private const val MAX_RETRY_COUNT = 5
    }
}
