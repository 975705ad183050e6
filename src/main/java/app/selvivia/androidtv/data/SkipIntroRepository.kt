package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.SkipSegment
import app.selvivia.androidtv.domain.model.SkipSegmentType
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.SkipSegmentsResponseDto

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches intro, outro and recap skip segments for an episode from the
 * backend's episode-runtime endpoint.
 *
 * Results are cached in memory per episode for the lifetime of this
 * repository.
 */
class SkipIntroRepository(
    private val backendClient: BackendHttpClient,
) {
    /**
     * Keyed by imdbId, season and episode; contentType is not part of the key, so the first call
     * for an episode decides what later calls get.
     */
    private val sessionCache = mutableMapOf<String, List<SkipSegment>>()

    /**
     * Fetch segments for the given episode. Returns an empty list for
     * non-IMDb ids, when the backend returns no segments, or on any error.
     */
    suspend fun getSegments(
        contentType: String,
        imdbId: String,
        season: Int,
        episode: Int,
    ): List<SkipSegment> {
        // Ids not starting with "tt" return early and are not cached.
        if (!imdbId.startsWith("tt")) return emptyList()
        // For example "tt0000001", season 2, episode 5 gives "tt0000001:2:5".
        val key = "$imdbId:$season:$episode"
        sessionCache[key]?.let { return it }

        // A non-Success result or any thrown error other than cancellation gives an empty list, which is cached below, so
        // that episode is not asked again while this repository lives.
        val segments = try {
            val result = withContext(Dispatchers.IO) {
                backendClient.getSkipSegments(
                    imdbId,
                    season,
                    episode,
                    contentType,
                )
            }
            if (result is ApiResult.Success) result.data.toDomain() else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            emptyList()
        }

        // Empty results are cached too.
        sessionCache[key] = segments
        return segments
    }

    /**
     * Segments with an unknown type string are dropped one by one, not the whole response.
     */
    private fun SkipSegmentsResponseDto.toDomain(): List<SkipSegment> =
        segments.mapNotNull { dto ->
            val type = when (dto.type) {
                "intro" -> SkipSegmentType.INTRO
                "outro" -> SkipSegmentType.OUTRO
                "recap" -> SkipSegmentType.RECAP
                else -> null
            } ?: return@mapNotNull null
            SkipSegment(
                startMs = dto.startMs,
                endMs = dto.endMs,
                type = type,
                confidence = dto.confidence,
                source = dto.source,
            )
        }
}
