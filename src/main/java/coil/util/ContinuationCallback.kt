package coil.util

import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A [Callback] that resumes [continuation] with a result when the [Call] fails or completes.
 */
internal class ContinuationCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>,
) : Callback, (Throwable?) -> Unit {

    // Cancels the call when the continuation is cancelled.
    override fun invoke(cause: Throwable?) {
        // Exceptions from cancel are swallowed so that the cancellation handler never throws.
        try {
            call.cancel()
        } catch (e: Throwable) { }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Don't bother resuming if the request was canceled.
        if (call.isCanceled()) return
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // The Response is passed on unclosed. Whoever resumes with it must close its body.
        continuation.resume(response)
    }
}
