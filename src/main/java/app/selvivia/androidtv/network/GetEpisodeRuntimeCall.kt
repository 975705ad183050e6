/*
 * Fetches per-episode data for a title, identified by an IMDb id, season and episode, sending a
 * bearer token, and returns an ApiResult. classId 0 reads the runtime from a path-style URL; any
 * other value reads skip-intro segments from a query-string URL. As with the other call classes
 * here, invoke copies the call through create so the copy holds the caller's continuation, then
 * runs invokeSuspend at once. Each branch blocks on OkHttp, decodes a 2xx body with the shared
 * JSON instance, returns the raw body and status for other codes, and maps I/O failures to
 * NetworkError.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.Response

// classId 0 fetches the episode runtime, any other value fetches the skip-intro segments.
class GetEpisodeRuntimeCall(
    private val client: BackendHttpClient,
    completion: kotlin.coroutines.Continuation<Any?>,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val token: String,
    private val classId: Int,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?> {
    /**
     * Every field, including imdbId, season, episode and token, is copied unchanged; value is
     * ignored and any nonzero classId is stored as 1, which still selects the segments branch.
     */
    override fun create(
        value: Any?,
        completion: kotlin.coroutines.Continuation<*>,
    ): Continuation<Unit> =
        when (this.classId) {
            0 -> {
                val start =
                    GetEpisodeRuntimeCall(
                        this.client,
                        completion as kotlin.coroutines.Continuation<Any?>,
                        this.imdbId,
                        this.season,
                        this.episode,
                        this.token,
                        0,
                    )
                start
            }
            else -> {
                val block =
                    GetEpisodeRuntimeCall(
                        this.client,
                        completion as kotlin.coroutines.Continuation<Any?>,
                        this.imdbId,
                        this.season,
                        this.episode,
                        this.token,
                        1,
                    )
                block
            }
        }

    /**
     * Runs the fresh copy right away with a success result; no suspension happens, so the
     * ApiResult is returned directly.
     */
    override operator fun invoke(
        p1: CoroutineScope,
        p2: kotlin.coroutines.Continuation<Unit>,
    ): Any? =
        when (this.classId) {
            0 -> (this.create(p1, p2) as GetEpisodeRuntimeCall).invokeSuspend(Result.success(Unit))
            else -> (this.create(p1, p2) as GetEpisodeRuntimeCall).invokeSuspend(Result.success(Unit))
        }

    public override fun invokeSuspend(`$result`: Result<Any?>): Any? =
        when (this.classId) {
            0 -> {
                // Surfaces a failure handed in on resumption; invoke always passes success.
                `$result`.getOrThrow()
                try {
                    // imdbId is form-encoded so a space becomes '+', while the Int season and
                    // episode are appended as decimal text; season 2, episode 5 ends the path with
                    // /2/5.
                    val request: Request =
                        Request.Builder()
                            .url("https://api.streamhub.example".trimEnd('/') + "/meta/episode-runtime/" + URLEncoder.encode(this.imdbId, "UTF-8") + "/" + this.season + "/" + this.episode)
                            .addHeader("Authorization", "Bearer " + this.token)
                            .get()
                            .build()
                    // Blocks until the response arrives or an IOException is thrown; nothing here
                    // cancels the request if the coroutine is cancelled.
                    val response: Response = this.client.client.newCall(request).execute()
                    response.use {
                        // Reading the body before checking the status keeps the server's error
                        // text for HttpError, and use closes the response on every path.
                        val body = response.body?.string().orEmpty()
                        if (response.isSuccessful) {
                            // A decode failure is not an IOException, so it propagates to the
                            // caller rather than becoming an ApiResult.
                            val decodeFromString = this.client.json.decodeFromString(EpisodeRuntimeResponse.serializer(), body)
                            ApiResult.Success(decodeFromString)
                        } else {
                            ApiResult.HttpError(body, response.code)
                        }
                    }
                } catch (_: SocketTimeoutException) {
                    // Ordered before IOException because both this and UnknownHostException are
                    // its subclasses; other I/O errors fall back to their own message or a fixed
                    // text.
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
                    // Here the same three values go in the query string, so season 2, episode 5
                    // yields season=2&episode=5 after the encoded imdb_id.
                    val request: Request =
                        Request.Builder()
                            .url("https://api.streamhub.example".trimEnd('/') + "/api/skip-intro/segments?imdb_id=" + URLEncoder.encode(this.imdbId, "UTF-8") + "&season=" + this.season + "&episode=" + this.episode)
                            .addHeader("Authorization", "Bearer " + this.token)
                            .get()
                            .build()
                    val response: Response = this.client.client.newCall(request).execute()
                    response.use {
                        val body = response.body?.string().orEmpty()
                        if (response.isSuccessful) {
                            // Success bodies decode as SkipSegmentsResponseDto; a non-2xx status
                            // keeps the body and code untouched.
                            val decodeFromString = this.client.json.decodeFromString(SkipSegmentsResponseDto.serializer(), body)
                            ApiResult.Success(decodeFromString)
                        } else {
                            ApiResult.HttpError(body, response.code)
                        }
                    }
                } catch (_: SocketTimeoutException) {
                    ApiResult.NetworkError("Request timed out")
                } catch (_: UnknownHostException) {
                    // Same error mapping as the runtime branch, so callers can treat both
                    // endpoints' failures alike.
                    ApiResult.NetworkError("Server unreachable")
                } catch (e: IOException) {
                    ApiResult.NetworkError(e.message ?: "Network error")
                }
            }
        }
}
