package com.tortevik.app.sms

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.support.ApiOrigin
import java.io.IOException
import org.json.JSONObject

/**
 * Uploads one forwarded SMS (body, sender, time) with the API token, recording each attempt and
 * its outcome in tortevik-sms-health. Network and server errors retry.
 */
class SmsUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val ctx = applicationContext
        val health = ctx.getSharedPreferences("tortevik-sms-health", Context.MODE_PRIVATE)
        fun outcome(value: String) = health.edit().putString("outcome", value).apply()
        health.edit().putLong("attempt_at", System.currentTimeMillis()).apply()

        val token = ctx.getSharedPreferences("tortevik", Context.MODE_PRIVATE).getString("api_token", null)
        if (token.isNullOrBlank()) {
            outcome("logged_out")
            return Result.failure()
        }
        val json = JSONObject()
            .put("body", inputData.getString(KEY_BODY) ?: "")
            .put("sender", inputData.getString(KEY_SENDER) ?: "")
            .put("received_at", inputData.getLong(KEY_RECEIVED_AT, 0L))
        val code = try {
            ApiOrigin.postJson(ctx, UPLOAD_URL, token, json)
        } catch (e: IOException) {
            outcome("network_error")
            return Result.retry()
        }
        return when (code) {
            in 200..299 -> {
                outcome("delivered")
                health.edit().putLong("delivered_at", System.currentTimeMillis()).apply()
                Result.success()
            }
            in 500..599 -> {
                outcome("server_error")
                Result.retry()
            }
            else -> {
                outcome("rejected_$code")
                Result.failure()
            }
        }
    }

    companion object {
        const val UPLOAD_URL = "https://app.example/api/sms"
        const val KEY_BODY = "body"
        const val KEY_SENDER = "sender"
        const val KEY_RECEIVED_AT = "received_at"
    }
}
