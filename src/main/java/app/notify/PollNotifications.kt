package app.notify

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import channels.ChannelHelper
import com.tortevik.app.notify.NotifyWorker
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.TimeUnit
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.support.ApiOrigin
import org.json.JSONObject

/**
 * Polls the server for this user's pending notices and posts them to the
 * local notification manager.
 *
 * Two things are checked on the device:
 *  1. Android notification permission (system-level). We report it via
 *     `?allowed=0/1`. If 0, the worker keeps polling but skips displaying
 *     local notifications.
 *  2. Device channel importance. Even if the runtime permission is
 *     granted, a user could have disabled the channel from system
 *     settings. We check channel.importance here too.
 *
 * The server's `enabled` flag decides whether the periodic poll stays
 * scheduled.
 */
suspend fun NotifyWorker.pollNotifications(): Any {
    val ctx = applicationContext

    val rawToken = ctx
        .applicationContext
        .getSharedPreferences("tortevik", Context.MODE_PRIVATE)
        .getString("api_token", null)

    // No token yet: stop polling.
    if (rawToken.isNullOrBlank()) {
        NotifyWorker.cancelPolling(ctx)
        return Result.success()
    }

    val notifyPrefs = ctx.applicationContext
        .getSharedPreferences("tortevik-notify", Context.MODE_PRIVATE)

    // Step 1: are we even allowed to show notifications on-device?
    val hasRuntimePermission = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
    // Channel importance is only consulted once runtime permission is granted; below API 26 there
    // are no channels, so permission alone decides.
    val channelAllows = if (!hasRuntimePermission) {
        false
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val nm = ctx.getSystemService(NotificationManager::class.java)
        val ch = nm?.let { ChannelHelper.getChannel(it) }
        // null = channel not found, which is not treated as blocked.
        // IMPORTANCE_NONE = user turned this specific channel off.
        ch == null || ch.importance != NotificationManager.IMPORTANCE_NONE
    } else true
    // One flag reused for the allowed report, the rescheduling decision and posting items.
    val deviceAllows = hasRuntimePermission && channelAllows

    // Record the poll time regardless of network success below.
    notifyPrefs
        .edit()
        .putLong("last_poll_at", System.currentTimeMillis())
        .apply()

    // Reported to the server as the `allowed` query parameter.
    val reportAllowed = if (deviceAllows) "1" else "0"

    // Step 2: ask the server. Network or parse errors → retry.
    var conn: HttpURLConnection? = null
    return try {
        // Stable per-install id, created on first use.
        var deviceId = notifyPrefs.getString("device_id", null)
        // Once stored, the id is reused on every later poll, so the server sees one id per
        // install.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            notifyPrefs.edit().putString("device_id", deviceId).apply()
        }

        val url = Uri.parse(ApiOrigin.apply(ctx, "https://ledgerly.example/api/app/notifications"))
            .buildUpon()
            .appendQueryParameter("device", deviceId)
            .appendQueryParameter("allowed", reportAllowed)
            .appendQueryParameter("version", "1.8.1")
            .build()
            .toString()

        // Connect and read each allow 15 s, so one attempt can block about 30 s before reaching
        // the catch.
        conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 15_000
            setRequestProperty("x-api-token", rawToken)
            setRequestProperty("User-Agent", "Ledgerly-Android/1.8.1")
        }

        // Reading responseCode sends the request; connection failures throw here and land in the
        // catch.
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect()
            // Non-200 codes return early, leaving server_enabled, scheduling and items untouched,
            // except 401.
            return when {
                // 401: mark disabled and stop polling.
                code == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    notifyPrefs
                        .edit().putBoolean("server_enabled", false).apply()
                    NotifyWorker.cancelPolling(ctx)
                    Result.success()
                }
                // Server errors → retry.
                code in 500..599 -> Result.retry()
                else -> Result.success()
            }
        }

        val body = conn.inputStream.bufferedReader().use { it.readText() }
        conn.disconnect()

        val json = JSONObject(body)
        // A missing or non-boolean enabled counts as false, which cancels polling below.
        val serverEnabled = json.optBoolean("enabled", false)
        val appEnabled = serverEnabled && deviceAllows

        notifyPrefs
            .edit()
            .putBoolean("server_enabled", serverEnabled)
            .apply()

        // Reconcile polling worker with the effective toggle.
        if (appEnabled) {
            val request = PeriodicWorkRequest.Builder(NotifyWorker::class.java, 15, TimeUnit.MINUTES)
                .setConstraints(NotifyWorker.constraints)
                .build()
            // The same fixed name is passed on every poll.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("notify-poll-periodic", ExistingPeriodicWorkPolicy.KEEP, request)
        } else {
            NotifyWorker.cancelPolling(ctx)
        }

        // Step 3: post the returned items, only when the device allows
        // displaying them; otherwise silently drop.
        val items = json.optJSONArray("items")
        if (deviceAllows && items != null) {
            for (i in 0 until items.length()) {
                // Non-object entries and blank titles are skipped; a missing id falls back to the
                // array index, e.g. "3", and path to "/panel".
                val item = items.optJSONObject(i) ?: continue
                val title = item.optString("title").takeIf { it.isNotBlank() } ?: continue
                ChannelHelper.postNotice(
                    ctx,
                    item.optString("id", i.toString()),
                    title,
                    item.optString("body", ""),
                    item.optString("path", "/panel"),
                )
            }
        }

        Result.success()
    } catch (e: Exception) {
        // Any network or parse failure: release the connection and retry.
        conn?.disconnect()
        Result.retry()
    }
}
