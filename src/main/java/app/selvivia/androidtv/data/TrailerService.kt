/*
 * Turns a title's backend trailer list into one playable stream. getPlayableTrailer calls
 * fetchTrailerV2, then tries each returned video id in order through resolveVideoIdInternal. That
 * method first asks YouTubeExtractor for adaptive streams and, if that fails, falls back to
 * fetchMp4Internal, a GET to the backend's per-video stream endpoint. The first id that resolves
 * wins, and the backend's source label is copied onto it. Errors come back as Result failures
 * rather than being thrown, and the only shared state is the injected BackendHttpClient, whose
 * OkHttp client and JSON decoder serve the MP4 request.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.YouTubeExtractor
import app.selvivia.androidtv.utils.YouTubeStreamResult
import app.selvivia.androidtv.network.TrailerV2Result
import app.selvivia.androidtv.network.YouTubeStreamResponse
import app.selvivia.androidtv.network.fetchTrailerV2
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

/**
 * Centralized trailer service for resolving YouTube video IDs to playable stream URLs.
 * Implements fallback chain: Adaptive extraction -> backend MP4 stream.
 */
class TrailerService(
    private val httpClient: BackendHttpClient
) {
    /**
     * Resolve a YouTube video ID to a playable stream.
     * Attempts extraction in order: Adaptive -> MP4 fallback
     * 
     * @param videoId YouTube video ID
     * @return Result containing TrailerStreamResult with resolved URL or error
     */
    private suspend fun resolveVideoIdInternal(videoId: String): Result<TrailerStreamResult> {
        // Try YouTubeExtractor first
        val extractorResult: Result<YouTubeStreamResult> = try {
            // The extractor already returns a Result; the catch gives anything it throws the same
            // failure shape, so the MP4 fallback below still runs.
            YouTubeExtractor.extractAdaptiveStreams(videoId)
        } catch (e: Exception) {
            AppLog.e("TrailerDebug", "TrailerService: EXCEPTION during adaptive extraction for $videoId: ${e.message}", e)
            Result.failure(e)
        }

        if (extractorResult.isSuccess) {
            // The non-null assertion holds because isSuccess was just checked and the result type
            // is non-nullable.
            val streams = extractorResult.getOrNull()!!
            AppLog.w("TrailerDebug", "TrailerService: ADAPTIVE SUCCESS for $videoId")
            // Adaptive results carry separate video and audio URLs and a duration; the MP4 path
            // sets neither, so they stay null there.
            return Result.success(
                TrailerStreamResult(
                    url = streams.videoUrl,
                    audioUrl = streams.audioUrl,
                    format = StreamFormat.ADAPTIVE,
                    videoId = videoId,
                    durationMs = streams.durationMs
                )
            )
        }

        // Reached both for a returned failure and for a caught exception; the logged message may
        // be null.
        AppLog.w("TrailerDebug", "TrailerService: adaptive failed for $videoId (${extractorResult.exceptionOrNull()?.message}), attempting MP4 fallback...")

        // Fallback: Single MP4 backend call
        return fetchMp4Internal(videoId)
    }

    /**
     * Internal MP4 fetch - single backend call.
     */
    private suspend fun fetchMp4Internal(videoId: String): Result<TrailerStreamResult> {
        AppLog.d("TrailerDebug", "TrailerService: Fetching MP4 for $videoId")
        
        // A thrown exception returns early from the function, so the fold below only sees failures
        // that fetchYouTubeStreamUrl reported through its own Result.
        val mp4Result = try {
            fetchYouTubeStreamUrl(
                baseUrl = "https://api.trailers.example",
                videoId = videoId
            )
        } catch (e: Exception) {
            AppLog.e("TrailerDebug", "TrailerService: MP4 exception for $videoId: ${e.message}", e)
            return Result.failure(e)
        }

        // Success is tagged MP4 with no audioUrl or duration, and only the first 100 characters of
        // the URL are logged.
        return mp4Result.fold(
            onSuccess = { response ->
                AppLog.w("TrailerDebug", "TrailerService: MP4 SUCCESS for $videoId, url=${response.stream.url.take(100)}...")
                Result.success(
                    TrailerStreamResult(
                        url = response.stream.url,
                        format = StreamFormat.MP4,
                        videoId = videoId
                    )
                )
            },
            onFailure = { e ->
                AppLog.w("TrailerDebug", "TrailerService: MP4 failed for $videoId: ${e.message}")
                Result.failure(e)
            }
        )
    }

    /**
     * Public MP4 fetch - delegates to internal implementation.
     */
    suspend fun getMp4Url(videoId: String): Result<TrailerStreamResult> {
        // Skips adaptive extraction entirely, so callers always get a single-file MP4 result or a
        // failure.
        return fetchMp4Internal(videoId)
    }

    /** The backend's trailer videos for a title (playable and unplayable), in the user's language. */
    suspend fun fetchTrailerVideos(imdbId: String, title: String?, type: String, year: Int?, season: Int?): Result<TrailerV2Result> =
        when (val result = runCatching {
            // A thrown exception makes getOrElse return a failure from the whole function;
            // otherwise each ApiResult branch is mapped. Unlike getPlayableTrailer, this passes
            // year through and returns the raw trailer payload without resolving any stream.
            httpClient.fetchTrailerV2(imdbId = imdbId, title = title.orEmpty(), type = type, year = year, season = season, language = tmdbLanguageCode())
        }.getOrElse { return Result.failure(it) }) {
            is ApiResult.Success -> Result.success(result.data.trailer)
            is ApiResult.HttpError -> Result.failure(Exception("HTTP ${result.code}"))
            is ApiResult.NetworkError -> Result.failure(Exception(result.message))
        }

    /**
     * Fetch trailer and resolve to playable stream in one step.
     * 
     * @param type Content type (movie/series)
     * @param id Content ID
     * @param title Optional title
     * @param season Optional season for series
     * @param episode Optional episode number for series
     * @return Result containing TrailerStreamResult or error
     */
    suspend fun getPlayableTrailer(
        type: String,
        id: String,
        title: String? = null,
        season: Int? = null,
        episode: Int? = null
    ): Result<TrailerStreamResult> {
        val language = tmdbLanguageCode()
        
        val apiResult = try {
            // year is always sent as null here, and title falls back to an empty string when
            // absent.
            httpClient.fetchTrailerV2(imdbId = id, title = title.orEmpty(), type = type, year = null, season = season, language = language)
        } catch (e: Exception) {
            AppLog.e("TrailerDebug", "TrailerService: EXCEPTION during fetchTrailerV2: ${e.message}", e)
            return Result.failure(e)
        }

        return when (apiResult) {
            is ApiResult.Success -> {
                val trailerResponse = apiResult.data
                AppLog.w("TrailerDebug", "TrailerService: API success, videos=${trailerResponse.trailer.videos}")
                
                val videos = trailerResponse.trailer.videos
                // An empty list fails at once with its own message, distinct from the one used
                // when every video fails to resolve.
                if (videos.isEmpty()) {
                    AppLog.e("TrailerDebug", "TrailerService: No videos returned from API", null)
                    return Result.failure(Exception("No trailer videos found"))
                }
                
                AppLog.w("TrailerDebug", "TrailerService: Attempting resolution for ${videos.size} videos...")
                
                // Videos are tried one after another in backend order, and each attempt may run
                // both adaptive extraction and the MP4 request. For example, three videos that all
                // fail cost three extractions plus three backend calls before the final failure.
                for ((index, video) in videos.withIndex()) {
                    AppLog.w("TrailerDebug", "TrailerService: Trying videos[$index]=${video.id} (source=${video.source})")
                    
                    val resolveResult = resolveVideoIdInternal(video.id)
                    if (resolveResult.isSuccess) {
                        // The result is rebuilt rather than returned as is because
                        // resolveVideoIdInternal never sets source; every other field is copied
                        // unchanged.
                        val resolved = resolveResult.getOrNull()!!
                        // Preserve source from backend video object
                        return Result.success(
                            TrailerStreamResult(
                                url = resolved.url,
                                audioUrl = resolved.audioUrl,
                                format = resolved.format,
                                videoId = resolved.videoId,
                                source = video.source,
                                durationMs = resolved.durationMs
                            )
                        )
                    }
                }
                
                AppLog.e("TrailerDebug", "TrailerService: All trailer sources failed", null)
                // Per-video errors are only logged; the caller receives this generic message.
                Result.failure(Exception("All trailer sources failed"))
            }
            is ApiResult.HttpError -> {
                AppLog.e("TrailerDebug", "TrailerService: API HTTP error: ${apiResult.code}", null)
                // The status code survives only as text in the message, so a 404 becomes "HTTP
                // 404".
                Result.failure(Exception("HTTP ${apiResult.code}"))
            }
            is ApiResult.NetworkError -> {
                AppLog.e("TrailerDebug", "TrailerService: API network error: ${apiResult.message}", null)
                Result.failure(Exception(apiResult.message))
            }
        }
    }

    // GET {baseUrl}/youtube/stream/{videoId}: the backend's progressive MP4 for a YouTube video.
    private suspend fun fetchYouTubeStreamUrl(baseUrl: String, videoId: String): Result<YouTubeStreamResponse> = withContext(Dispatchers.IO) {
        // Runs the blocking OkHttp execute on the IO dispatcher; runCatching turns network,
        // HTTP-status and decoding errors into a failed Result.
        runCatching {
            // trimEnd removes trailing slashes so that a base URL ending in "/" does not produce a
            // double slash before the path.
            val request = Request.Builder().url("${baseUrl.trimEnd('/')}/youtube/stream/$videoId").get().build()
            // use closes the response on every path, including the throw for a non-2xx code.
            httpClient.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // A missing body becomes an empty string, which the JSON decoder rejects, so it
                // surfaces as a failure rather than a null.
                httpClient.json.decodeFromString(YouTubeStreamResponse.serializer(), response.body?.string().orEmpty())
            }
        }
    }
}
