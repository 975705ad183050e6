package app.selvivia.androidtv.network

import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Sends registration-failure diagnostics to the backend. A report that cannot be sent is queued
 * as a JSON file in [queueDir] and sent again by [flushQueued].
 */
class RegistrationFailureReporter(
    private val queueDir: File,
    private val client: BackendHttpClient,
) {
    /** True when the backend accepted the report; false when it was queued instead. */
    suspend fun submit(request: RegistrationFailureDiagnosticRequest): Boolean {
        val body = client.json.encodeToString(RegistrationFailureDiagnosticRequest.serializer(), request)
        if (post(body)) return true
        withContext(Dispatchers.IO) {
            runCatching {
                queueDir.mkdirs()
                File(queueDir, "${System.currentTimeMillis()}_${request.correlationId}.json").writeText(body)
            }.onFailure { AppLog.w(TAG, "queue write failed: ${it.message}", null) }
        }
        return false
    }

    /** Sends the queued reports oldest first; each accepted one is deleted. */
    suspend fun flushQueued() {
        val files = withContext(Dispatchers.IO) { queueDir.listFiles()?.sortedBy { it.name }.orEmpty() }
        for (file in files) {
            val body = withContext(Dispatchers.IO) { runCatching { file.readText() }.getOrNull() } ?: continue
            if (!post(body)) return
            withContext(Dispatchers.IO) { file.delete() }
        }
    }

    private suspend fun post(body: String): Boolean = client.safeApiCallNoBody {
        Request.Builder().url("https://api.backend.example/diagnostics/registration-failure")
            .post(body.toRequestBody("application/json".toMediaType())).build()
    } is ApiResult.Success<*>

    private companion object {
        const val TAG = "RegistrationFailure"
    }
}
