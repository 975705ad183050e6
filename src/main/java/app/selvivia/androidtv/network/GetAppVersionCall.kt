/*
 * Runs one of two unauthenticated backend GET requests as a coroutine body and turns the outcome
 * into an ApiResult instead of throwing for network trouble. A caller goes through invoke, which
 * first has create copy this call with the caller's continuation and then runs invokeSuspend on
 * that copy. invokeSuspend picks the path and response serializer by classId, and both branches
 * share the OkHttp client and JSON instance held by BackendHttpClient. The code has no suspension
 * point, so the whole request runs on the calling thread.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.Response

// classId 0 fetches the app version, any other value fetches the default addons.
class GetAppVersionCall(
    private val client: BackendHttpClient,
    completion: kotlin.coroutines.Continuation<Any?>,
    private val classId: Int,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?> {
    /**
     * Builds a fresh call bound to the new continuation and ignores value; any nonzero classId is
     * copied as 1, which selects the same branch, so a call made with classId 3 behaves the same
     * after copying.
     */
    override fun create(
        value: Any?,
        completion: kotlin.coroutines.Continuation<*>,
    ): Continuation<Unit> =
        when (this.classId) {
            0 -> {
                val start = GetAppVersionCall(this.client, completion as kotlin.coroutines.Continuation<Any?>, 0)
                start
            }
            else -> {
                val block = GetAppVersionCall(this.client, completion as kotlin.coroutines.Continuation<Any?>, 1)
                block
            }
        }

    /**
     * Both branches run the copy with a successful Unit result; since invokeSuspend never
     * suspends, the ApiResult or a thrown exception comes straight back to the caller.
     */
    override operator fun invoke(
        p1: CoroutineScope,
        p2: kotlin.coroutines.Continuation<Unit>,
    ): Any? =
        when (this.classId) {
            0 -> (this.create(p1, p2) as GetAppVersionCall).invokeSuspend(Result.success(Unit))
            else -> (this.create(p1, p2) as GetAppVersionCall).invokeSuspend(Result.success(Unit))
        }

    public override fun invokeSuspend(`$result`: Result<Any?>): Any? =
        when (this.classId) {
            0 -> {
                // Rethrows a failure passed in on resumption; from invoke the result is always
                // success, so this passes.
                `$result`.getOrThrow()
                try {
                    // trimEnd keeps a base ending in '/' from producing a double slash before the
                    // path.
                    val request: Request =
                        Request.Builder()
                            .url("https://api.streamhub.example".trimEnd('/') + "/app/version")
                            .get()
                            .build()
                    // execute is synchronous and throws IOException subclasses for timeouts, DNS
                    // and connection failures, which the catches below map.
                    val response: Response = this.client.client.newCall(request).execute()
                    response.use {
                        // The body is read in full before use closes the response; a missing body
                        // becomes an empty string, so an HttpError can carry an empty message.
                        val body = response.body?.string().orEmpty()
                        if (response.isSuccessful) {
                            // Only IOException is caught, so a 2xx body that does not match
                            // AppVersionResponse throws out of this method.
                            val decodeFromString = this.client.json.decodeFromString(AppVersionResponse.serializer(), body)
                            ApiResult.Success(decodeFromString)
                        } else {
                            ApiResult.HttpError(body, response.code)
                        }
                    }
                } catch (_: SocketTimeoutException) {
                    // Both specific exceptions extend IOException, so they must be caught before
                    // the general case or they would never reach their own messages.
                    ApiResult.NetworkError("Request timed out")
                } catch (_: UnknownHostException) {
                    ApiResult.NetworkError("Server unreachable")
                } catch (e: IOException) {
                    ApiResult.NetworkError(e.message ?: "Network error")
                }
            }
            else -> {
                `$result`.getOrThrow()
                try {
                    val request: Request =
                        Request.Builder()
                            .url("https://api.streamhub.example".trimEnd('/') + "/default-addons")
                            .get()
                            .build()
                    val response: Response = this.client.client.newCall(request).execute()
                    response.use {
                        val body = response.body?.string().orEmpty()
                        if (response.isSuccessful) {
                            // Same flow as the version branch, only the path and
                            // DefaultAddonsResponse serializer differ.
                            val decodeFromString = this.client.json.decodeFromString(DefaultAddonsResponse.serializer(), body)
                            ApiResult.Success(decodeFromString)
                        } else {
                            ApiResult.HttpError(body, response.code)
                        }
                    }
                } catch (_: SocketTimeoutException) {
                    ApiResult.NetworkError("Request timed out")
                } catch (_: UnknownHostException) {
                    ApiResult.NetworkError("Server unreachable")
                } catch (e: IOException) {
                    ApiResult.NetworkError(e.message ?: "Network error")
                }
            }
        }
}
