/*
 * Fetches widget data from the API on behalf of a WidgetRefreshWorker, caches it in
 * SharedPreferences, then asks WidgetRegistry to redraw all widgets. fetch reads the stored API
 * token, issues one authenticated GET and maps the outcome to a WorkManager Result: retry for 5xx
 * responses or any exception, success otherwise. Only a 200 response whose JSON has ok set to true
 * writes the cache. Without a token it skips the request and only refreshes the widgets.
 */
package app.widget

import android.content.Context
import androidx.work.ListenableWorker.Result
import app.support.ApiOrigin
import com.tortevik.app.widget.WidgetRefreshWorker
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Network fetch and SharedPreferences cache writing for widget data.
 */
internal class WidgetFetcher(
    private val scope: CoroutineScope,
    private val worker: WidgetRefreshWorker,
) {

    fun fetch(): Result {
    // Read the API token from SharedPreferences.
    val ctx = worker.applicationContext
    val prefs = ctx.applicationContext.getSharedPreferences("tortevik", Context.MODE_PRIVATE)
    // A blank stored token is treated the same as a missing one.
    val apiToken = prefs.getString("api_token", null)?.takeIf { !it.isNullOrBlank() }
    if (apiToken == null) {
        // No token: refresh the widgets without fetching.
        WidgetRegistry.refreshAllWidgets(worker.applicationContext)
        return Result.success()
    }

    var connection: HttpURLConnection? = null
    return try {
        val url = URL(ApiOrigin.apply(ctx, "https://app.example/api/widget"))
        connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.setRequestProperty("x-api-token", apiToken)
        connection.setRequestProperty("User-Agent", "ExampleApp-Android/1.8.1")

        val responseCode = connection.responseCode
        // A server error such as 503 asks WorkManager to run the work again later.
        if (responseCode in 500..599) {
            connection.disconnect()
            return Result.retry()
        }
        // Any other non-200 code, such as 401, ends the work as success and leaves the cache and
        // widgets untouched.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            return Result.success() // other non-OK status — don't retry
        }

        val body = connection.inputStream.bufferedReader().use { it.readText() }
        connection.disconnect()

        val json = JSONObject(body)
        // A missing or false ok flag also ends the work without writing the cache.
        if (!json.optBoolean("ok")) {
            return Result.success()
        }

        // Cache widget data in its own SharedPreferences.
        val widgetPrefs = ctx.applicationContext.getSharedPreferences(
            "tortevik_widget",
            Context.MODE_PRIVATE
        )
        // Each write commits its own editor asynchronously through apply.
        fun wdata(key: String, value: String) { widgetPrefs.edit().putString(key, value).apply() }
        fun wdata(key: String, value: Int) { widgetPrefs.edit().putInt(key, value).apply() }
        fun wdata(key: String, value: Long) { widgetPrefs.edit().putLong(key, value).apply() }

        wdata("month_label", json.optString("month_label", ""))
        // Amounts are truncated to whole numbers, so 1250.75 is stored as 1250.
        wdata("spent", json.optDouble("spent", 0.0).toLong())
        wdata("earned", json.optDouble("earned", 0.0).toLong())
        // Long.MIN_VALUE marks an absent balance, so it stays distinct from a real zero.
        wdata("balance", if (json.has("balance")) json.optDouble("balance", 0.0).toLong() else Long.MIN_VALUE)
        wdata("unit", json.optString("unit", "toman"))
        wdata("pending_sms", json.optInt("pending_sms", 0))

        val catsArray = json.optJSONArray("categories")
        val cats = mutableListOf<String>()
        if (catsArray != null) {
            for (i in 0 until catsArray.length()) {
                cats.add(catsArray.optString(i))
            }
        }
        // A missing categories array stores an empty string.
        wdata("categories", cats.joinToString("\u001F"))
        wdata("default_account", json.optString("account", "").takeUnless { it.isNullOrBlank() } ?: "")

        // Budget: "" when the key is absent, "null" when it is not an object
        val budgetJson = if (json.has("budget")) json.optJSONObject("budget")?.toString() ?: "null" else ""
        wdata("budget_json", budgetJson)

        // Upcoming (nullable)
        val upcomingJson = if (json.has("upcoming")) json.optJSONObject("upcoming")?.toString() ?: "null" else ""
        // This uses the same encoding as budget: an empty string when absent, and the text null
        // when the value is not an object.
        wdata("upcoming_json", upcomingJson)

        // Recent entries (nullable — write the JSONArray string)
        val recentJsonValue = if (json.has("recent")) {
            val recentArr = json.optJSONArray("recent")
            // A recent value that is not an array is stored as the text null.
            recentArr?.toString() ?: "null"
        } else ""
        wdata("recent_json", recentJsonValue)

        // Widgets are redrawn only after every cache write has been queued.
        WidgetRegistry.refreshAllWidgets(ctx)
        Result.success()
    } catch (e: Exception) {
        // Any failure while fetching or parsing — release the connection and retry.
        connection?.disconnect()
        // Malformed JSON, I/O failures and the 15000 ms connect or read timeouts all end up here.
        Result.retry()
    }
    }
}
