/*
 * Sends diagnostic events to the backend without blocking or failing the caller. Each report
 * launches a coroutine in the given scope and builds the request with the current token and build
 * details. Any error except cancellation is dropped.
 */
package app.selvivia.androidtv.network

import android.os.Build
import app.selvivia.androidtv.BuildConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class DiagnosticReporter(
    val httpClient: BackendHttpClient,
    val scope: CoroutineScope,
    val tokenProvider: () -> String?,
) {
    /** A local diagnostic line (focus traces and the like); nothing is sent. */
    fun log(tag: String, message: String) = app.selvivia.androidtv.utils.AppLog.log(tag, message)

    /**
     * Returns at once. The token is read inside the coroutine, so it reflects the provider at send
     * time.
     */
    fun report(eventType: String, payload: JsonObject, profileKey: String?) {
        scope.launch {
            try {
                httpClient.reportDiagnostic(
                    bearerToken = tokenProvider(),
                    request = DiagnosticEventRequest(
                        eventType = eventType,
                        profileKey = profileKey,
                        appVersion = BuildConfig.VERSION_NAME,
                        sdkVersion = Build.VERSION.SDK_INT,
                        payload = payload,
                    ),
                )
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the scope still stops the coroutine instead of being
                // swallowed below.
                throw error
            } catch (_: Exception) {
            }
        }
    }
}
