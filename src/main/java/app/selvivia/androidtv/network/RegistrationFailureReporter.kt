package app.selvivia.androidtv.network

import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends registration-failure diagnostics. A report that cannot be delivered is kept as a JSON file
 * in [queueDir] and sent again by [flushQueued] once the backend answers.
 */
class RegistrationFailureReporter(
    private val queueDir: File,
    private val client: BackendHttpClient,
    private val baseUrl: String = BACKEND_BASE_URL,
) {
    /** Sends [request] now; true when delivered, otherwise it is queued and false returned. */
    suspend fun submit(request: RegistrationFailureDiagnosticRequest): Boolean {
        if (send(request)) return true
        withContext(Dispatchers.IO) {
            queueDir.mkdirs()
            File(queueDir, "${UUID.randomUUID()}.json")
                .writeText(client.json.encodeToString(RegistrationFailureDiagnosticRequest.serializer(), request))
        }
        return false
    }

    /** Sends every queued report in file-name order, deleting each one delivered or unreadable. */
    suspend fun flushQueued() {
        val files = withContext(Dispatchers.IO) { queueDir.listFiles()?.sortedBy { it.name } }.orEmpty()
        for (file in files) {
            val request = withContext(Dispatchers.IO) {
                runCatching { client.json.decodeFromString(RegistrationFailureDiagnosticRequest.serializer(), file.readText()) }.getOrNull()
            }
            if (request == null || send(request)) withContext(Dispatchers.IO) { file.delete() }
        }
    }

    private suspend fun send(request: RegistrationFailureDiagnosticRequest): Boolean =
        client.safeApiCallNoBody { client.submitRegistrationFailure(baseUrl, request) } is ApiResult.Success
}
