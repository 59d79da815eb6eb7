package com.tortevik.app.notify

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.notify.pollNotifications
import util.NotifyConfig

/** Polls the server for notices and posts them; scheduled by the poll itself while enabled. */
class NotifyWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = pollNotifications() as Result

    companion object {
        /** The one-off poll that MainActivity asks for on every resume and observes. */
        @JvmField
        val CONFIG = NotifyConfig("notify-poll-now")

        @JvmField
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        @JvmStatic
        fun cancelPolling(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("notify-poll-periodic")
        }
    }
}
