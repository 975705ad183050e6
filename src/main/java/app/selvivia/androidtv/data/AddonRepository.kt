/*
 * Wraps a Stremio addon transport with URL normalization, result post-processing and a manifest
 * cache for the active profile's enabled addons. Catalog, stream, subtitle and manifest calls all
 * first normalize the addon URL with normalizeCacheKey. Stream lookups for episode ids may fan out
 * into several id variants fetched in parallel and merged. getManifest and allowsStreamQuery share
 * manifestCache, so a manifest fetched by either serves the other.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.parseEpisodeId
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.domain.stremio.Manifest
import app.selvivia.androidtv.domain.stremio.StreamResponse
import app.selvivia.androidtv.domain.stremio.SubtitlesResponse
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.deduplicateMetas
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import app.selvivia.androidtv.domain.model.normalizeCacheKey
import app.selvivia.androidtv.domain.stremio.withNormalizedId

class AddonRepository (
    userSettingsRepository: UserSettingsRepositoryImpl,
    val transport: StremioAddonTransport,
    @Suppress("UNUSED_PARAMETER") decodeGate: Any? = null,
) {
    /**
     * Recomputed on every profile change; a null profile yields an empty list, and unchanged lists
     * are not re-emitted.
     */
    val enabledAddons: Flow<List<Addon>> = userSettingsRepository.activeProfile
        .map { profile -> profile?.addons.orEmpty().filter { it.enabled } }
        .distinctUntilChanged()

    /** The URLs of the active profile's enabled addons, in list order. */
    suspend fun getInstalledAddonUrls(): List<String> = enabledAddons.first().map { it.url }

    fun addonsForResource(resource: String): Flow<List<Addon>> =
        enabledAddons.map { addons -> addons.filter { it.supportsResource(resource) } }

    /**
     * Keyed by normalized URL and written from suspend functions that may run concurrently, hence
     * the concurrent map.
     */
    val manifestCache = ConcurrentHashMap<String, Manifest>()
    /**
     * Only the stream gate fetches through this separate client; getManifest uses the injected
     * transport.
     */
    val gateTransport = StremioAddonTransport(NetworkClients.manifestGateClient)

    /**
     * Only a successful response is rewritten, with ids normalized before deduplication so equal
     * ids collapse; a failure passes through unchanged.
     */
    suspend fun fetchCatalog(addon: Addon, type: String, id: String, extra: Map<String, String>): Result<CatalogResponse> {
        return transport.fetchCatalog(normalizeCacheKey(addon.url), type, id, extra).map { response ->
            val normalized = response.metas.map { it.withNormalizedId() }
            CatalogResponse(deduplicateMetas(normalized), response.error)
        }
    }

    suspend fun fetchStreams(
        url: String,
        type: String,
        canonicalId: String,
        extra: Map<String, String>,
        userSeasonOverride: Int? = null
    ): Result<StreamResponse> {
        val key = normalizeCacheKey(url)
        val parsed = parseEpisodeId(canonicalId)
        val variations: List<String> = if (parsed == null) {
            // Not an episode id — pass through untouched.
            listOf(canonicalId)
        } else {
            val baseImdb = parsed.baseId
            val season = parsed.season
            val episode = parsed.episode
            // Example: canonicalId "x:2:5" with override 13 gives ["x:2:5", "x:2:13", "x:1:5"];
            // for season 1, distinct drops the third because it equals the first.
            if (userSeasonOverride != null && userSeasonOverride > 0 && userSeasonOverride != episode) {
                // Also query the overridden episode number and the season-1 form of the episode.
                listOf(
                    canonicalId,
                    "$baseImdb:$season:$userSeasonOverride",
                    "$baseImdb:1:$episode"
                ).distinct()
            } else {
                listOf(canonicalId)
            }
        }
        // Reached with size 1 when the id is not an episode, there is no positive override, or the
        // override equals the episode.
        if (variations.size == 1) {
            // Single variation: one plain request.
            return applyDecodeGate(transport.fetchStreams(key, type, variations[0], extra), canonicalId, url)
        }
        // Several variations: query them in parallel and merge the streams, dropping duplicates.
        val results = coroutineScope {
            variations.map { variant -> async { transport.fetchStreams(key, type, variant, extra) } }.awaitAll()
        }
        // Failed variants are dropped silently as long as one succeeded.
        val merged = if (results.any { it.isSuccess }) {
            // In the distinctBy below, the first occurrence wins, so canonicalId's streams take
            // precedence; streams with no streamKey get a unique index key and are never
            // collapsed.
            val allStreams = results.mapNotNull { it.getOrNull() }.flatMap { it.streams }
            Result.success(
                StreamResponse(streams = allStreams.withIndex()
                    .distinctBy { (index, stream) -> streamKey(stream) ?: "idx:$index" }
                    .map { it.value })
            )
        } else {
            // This is the canonicalId request's failure, since it is always first in variations.
            results.first() // all failed: surface one representative failure
        }
        // The merged count is logged as -1 when every variant failed.
        AppLog.w("AnimeVariations", "merged $canonicalId: per-variation [${variations.zip(results).joinToString(", ") { (v, r) -> "$v=${r.getOrNull()?.streams?.size ?: "fail"}" }}] -> ${merged.getOrNull()?.streams?.size ?: -1} unique", null)
        return applyDecodeGate(merged, canonicalId, url)
    }

    // Pass-through: the streams are returned as fetched.
    fun applyDecodeGate(value: Result<StreamResponse>, canonicalId: String, url: String): Result<StreamResponse> = value

    suspend fun fetchSubtitles(url: String, type: String, id: String, builder: Map<String, String>): Result<SubtitlesResponse> {
        return transport.fetchSubtitles(normalizeCacheKey(url), type, id, builder)
    }

    /**
     * Failures are not cached, so a later call retries the fetch.
     */
    suspend fun getManifest(addon: Addon): Result<Manifest> {
        val key = normalizeCacheKey(addon.url)
        manifestCache[key]?.let { return Result.success(it) }
        return transport.fetchManifest(key).onSuccess { manifestCache[key] = it }
    }

    /**
     * Fails open: returns true when no manifest can be obtained or it declares no stream resource.
     */
    suspend fun allowsStreamQuery(addon: Addon, type: String, id: String): Boolean {
        val key = normalizeCacheKey(addon.url)
        val manifest = manifestCache[key]
            ?: gateTransport.fetchManifest(key).getOrNull()?.also { manifestCache[key] = it }
            ?: return true
        val stream = manifest.resources.find { it.name == "stream" } ?: return true
        // Lists on the stream resource take priority over the manifest's; an empty list counts as
        // no restriction.
        val types = (stream.types ?: manifest.types)?.takeIf { it.isNotEmpty() }
        val prefixes = (stream.idPrefixes ?: manifest.idPrefixes)?.takeIf { it.isNotEmpty() }
        // With id prefixes present, only ids starting with one of them are served.
        val typeOk = types?.contains(type) ?: true
        // Example: prefixes ["a:"] with id "b:7" gives false, so the addon is skipped.
        val idOk = prefixes?.any { id.startsWith(it) } ?: true
        if (!typeOk || !idOk) {
            AppLog.w("StreamGate",
                "Skipping ${displayName(addon)} for $type/$id — manifest disclaims it", null)
        }
        return typeOk && idOk
    }

    /**
     * Delegates so callers can use either the instance or the companion form.
     */
    fun displayName(addon: Addon): String = Companion.displayName(addon)

    companion object {
        fun displayName(addon: Addon): String =
            addon.name.ifBlank { displayNameFromUrl(addon.url) }

        fun displayNameFromUrl(url: String): String {
            val withoutQuery = url.substringBefore('?')
            val base = withoutQuery.removeSuffix("/manifest.json")
            val segment = base.substringAfterLast("/")
            return segment.ifEmpty { withoutQuery.substringAfter("://").substringBefore("/") }
        }
    }
}
