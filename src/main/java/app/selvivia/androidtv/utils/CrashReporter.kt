package app.selvivia.androidtv.utils

import android.os.Build
import android.os.SystemClock
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DiagnosticEventRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Writes each uncaught exception to a file under [dir] before the previous handler ends the
 * process, and later sends the stored reports to the backend as "crash" diagnostics events.
 */
class CrashReporter(private val dir: File, private val processStartTime: Long) {

    fun handleCrash(thread: Thread, throwable: Throwable, previous: Thread.UncaughtExceptionHandler?) {
        try {
            dir.mkdirs()
            val uptimeMs = SystemClock.elapsedRealtime() - processStartTime
            File(dir, "crash_${System.currentTimeMillis()}.txt").writeText(
                "thread=${thread.name}\nuptimeMs=$uptimeMs\n${throwable.stackTraceToString()}"
            )
        } catch (_: Exception) {
            // Nothing more can be done while the process is going down.
        }
        previous?.uncaughtException(thread, throwable)
    }

    /** Posts every stored report; a report is deleted only once the backend accepted it. */
    suspend fun sendPendingCrashes(httpClient: BackendHttpClient, baseUrl: String, token: String, profileKey: String?) =
        withContext(Dispatchers.IO) {
            dir.listFiles()?.sortedBy { it.name }?.forEach { file ->
                val event = DiagnosticEventRequest(
                    eventType = "crash",
                    profileKey = profileKey,
                    deviceModel = Build.MODEL,
                    manufacturer = Build.MANUFACTURER,
                    osVersion = Build.VERSION.RELEASE,
                    sdkVersion = Build.VERSION.SDK_INT,
                    payload = buildJsonObject {
                        put("file", JsonPrimitive(file.name))
                        put("report", JsonPrimitive(file.readText()))
                    },
                )
                val body = httpClient.json.encodeToString(DiagnosticEventRequest.serializer(), event)
                    .toRequestBody("application/json".toMediaType())
                val result = runCatching {
                    httpClient.safeApiCallNoBody {
                        Request.Builder().url(baseUrl.trimEnd('/') + "/diagnostics")
                            .addHeader("Authorization", "Bearer $token").post(body).build()
                    }
                }.getOrNull()
                if (result is app.selvivia.androidtv.network.ApiResult.Success<*>) file.delete()
                else AppLog.w("CrashReporter", "crash report ${file.name} kept for the next start", null)
            }
        }
}
