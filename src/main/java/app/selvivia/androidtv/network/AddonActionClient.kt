package app.selvivia.androidtv.network

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import app.selvivia.androidtv.utils.AppLog

/**
 * Fires an addon's action URL with a plain GET request.
 */
object AddonActionClient {
    private const val TAG = "AddonActionClient"

    /**
     * GET [url] on the IO dispatcher and log the response code. Returns the HTTP response code
     * on success or `Result.failure` on error; only cancellation is rethrown.
     */
    suspend fun fireAddonAction(
        url: String,
        client: OkHttpClient
    ): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            // use closes the response even if logging throws; any status, including 4xx/5xx,
            // counts as success.
            val code = response.use {
                // Truncated to keep log lines bounded.
                AppLog.w(TAG, "Action GET ${it.code} for ${url.take(100)}")
                it.code
            }
            Result.success(code)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
