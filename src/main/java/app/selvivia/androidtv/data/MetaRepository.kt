package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.MetaResponse
import app.selvivia.androidtv.domain.stremio.PersonDetails
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.tmdbLanguageCode
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Title metadata from the metadata addon, kept in [cacheStore] per type, id and language. Full
 * metas are fetched with every field; previews skip videos, trailers and credits and are stored
 * as thin entries that never replace a full one. (No top-level declarations here: the Java
 * MetaRepositoryKt holds the id classifier.)
 */
class MetaRepository(
    val transport: StremioAddonTransport,
    private val backendHttpClient: BackendHttpClient,
    val cacheStore: MetaCacheStore,
    private val scope: CoroutineScope,
    private val addonRepository: AddonRepository,
) {
    /** Preview refreshes in flight, by "type:id:language". */
    val refreshingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun idRoute(id: String): IdRoute = MetaRepositoryKt.`_access$classifyId`(id)

    /** The cached meta of a title as a preview (thin or full, expired or not), or null. */
    suspend fun getCachedPreview(type: String, id: String): MetaPreview? =
        cacheStore.get(type, id, tmdbLanguageCode())?.meta?.toPreview()

    /**
     * The full meta: a fresh full cache entry, else the addon's answer (cached as full). An
     * [episodeProvider] always asks the addon. The answer is only cached while [isCurrent].
     */
    suspend fun getMeta(
        type: String,
        id: String,
        episodeProvider: String? = null,
        isCurrent: () -> Boolean = { true },
    ): Result<MetaResponse> {
        val language = tmdbLanguageCode()
        if (episodeProvider == null) {
            cacheStore.get(type, id, language)
                ?.takeIf { it.hasFullMeta && !cacheStore.isExpired(it) }
                ?.let { return Result.success(MetaResponse(it.meta)) }
        }
        val params = buildMap {
            if (!isEnglish(language)) put("language", language!!)
            if (episodeProvider != null) put("episodeProvider", episodeProvider)
        }
        return transport.fetchMeta(META_ADDON_URL, type, id, queryParams = params).onSuccess { response ->
            val meta = response.meta?.withNormalizedId()
            if (meta != null && isCurrent()) cacheStore.put(type, id, meta, false, language, true)
        }
    }

    /**
     * A preview meta: any cached entry (a stale one is refreshed in the background), else the
     * addon's thin answer, cached without downgrading a full entry.
     */
    suspend fun getMetaPreview(type: String, id: String): Result<MetaResponse> {
        val language = tmdbLanguageCode()
        cacheStore.get(type, id, language)?.let { entry ->
            if (cacheStore.isExpired(entry)) launchPreviewRefresh(type, id, language)
            return Result.success(MetaResponse(entry.meta))
        }
        return transport.fetchMeta(META_ADDON_URL, type, id, previewExtra(language)).onSuccess { response ->
            response.meta?.withNormalizedId()?.let { cacheStore.put(type, id, it, false, language, false) }
        }
    }

    private fun previewExtra(language: String?): Map<String, String> = buildMap {
        put("skip", "videos,trailers,credits")
        if (!isEnglish(language)) put("language", language!!)
    }

    private fun launchPreviewRefresh(type: String, id: String, language: String?) {
        val key = "$type:$id:$language"
        if (!refreshingKeys.add(key)) return
        scope.launch {
            try {
                val meta = transport.fetchMeta(META_ADDON_URL, type, id, previewExtra(language)).getOrNull()?.meta?.withNormalizedId()
                if (meta != null) cacheStore.put(type, id, meta, false, language, false)
            } finally {
                refreshingKeys.remove(key)
            }
        }
    }

    /** Refetches the full meta in the background and stores it, replacing the cached one. */
    fun launchFullRefresh(type: String, id: String, episodeProvider: String?, language: String?): Job = scope.launch {
        val params = buildMap {
            if (!isEnglish(language)) put("language", language!!)
            if (episodeProvider != null) put("episodeProvider", episodeProvider)
        }
        transport.fetchMeta(META_ADDON_URL, type, id, queryParams = params)
            .onSuccess { r -> r.meta?.withNormalizedId()?.let { cacheStore.put(type, id, it, false, language, true) } }
            .onFailure { AppLog.w(TAG, "full refresh failed for $type/$id: ${it.message}", null) }
    }

    /**
     * The cached series entry for [imdbId] (or the "tmdb:" id of [tmdbId]) as (id, cachedAt), so
     * the caller can compare it with the server's update time; null when none is cached.
     */
    suspend fun findStaleSeriesEntry(imdbId: String, tmdbId: Int?): Pair<String, Long>? {
        val ids = listOfNotNull(imdbId, tmdbId?.let { "tmdb:$it" })
        return cacheStore.readAll()
            .map { it.second }
            .filter { it.meta.type == "series" && (it.meta.id in ids || it.meta.imdbId == imdbId) }
            .minByOrNull { it.cachedAt }
            ?.let { (it.meta.id ?: imdbId) to it.cachedAt }
    }

    /** The derived age rating of a title from its preview meta; null when unknown. */
    suspend fun fetchDerivedAges(type: String, id: String): Int? = getMetaPreview(type, id).getOrNull()?.meta?.derivedAge

    suspend fun getPersonMeta(personId: Int): Result<PersonDetails?> =
        transport.fetchPersonMeta(personId, META_ADDON_URL, tmdbLanguageCode()).map { it.meta }

    suspend fun getPersonCredits(personId: Int): Result<List<MetaPreview>> =
        transport.fetchPersonCredits(personId, META_ADDON_URL, tmdbLanguageCode()).map { r -> r.metas.map { it.withNormalizedId() } }

    companion object {
        private const val TAG = "MetaRepo"

        /** The metadata addon the app reads titles from. */
        const val META_ADDON_URL = "https://api.tvapp.example"

        /** Null counts as English, so no language parameter is sent. */
        fun isEnglish(language: String?): Boolean = language == null || language.startsWith("en")
    }
}
