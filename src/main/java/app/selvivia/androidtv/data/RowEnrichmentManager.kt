package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.ui.screens.search.SearchRowState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Manages background enrichment of catalog rows with meta backfill.
 */
class RowEnrichmentManager(private val metaRepository: MetaRepository) {

    val jobs = ConcurrentHashMap<String, Job>()

    /**
     * Start async enrichment for a catalog row.
     * Cancels any existing enrichment job for the same row before starting a new one.
     */
    fun startEnrichment(
        key: String,
        items: List<MetaPreview>,
        scope: CoroutineScope,
        onEnriched: (MetaPreview) -> Unit
    ) {
        // Only the newest job per key is kept in the map. Finished jobs stay in the map until
        // clear().
        jobs[key]?.cancel()
        val job = scope.launch {
            enrichAll(items, onEnriched)
        }
        jobs[key] = job
    }

    /**
     * Enrich a list of items by backfilling missing metadata fields.
     * Calls onEnriched for each resulting item.
     */
    private suspend fun enrichAll(
        items: List<MetaPreview>,
        onEnriched: (MetaPreview) -> Unit
    ) = coroutineScope {
        // All items are fetched concurrently. If any enrichItem throws, coroutineScope cancels the
        // rest and nothing is delivered.
        val results = items.map { item ->
            async { enrichItem(item) }
        }.awaitAll()

        // Callbacks run only after the slowest item finishes, in the same order as the input list.
        results.forEach { onEnriched(it) }
    }

    /**
     * Enrich a single item with backfilled metadata.
     * Returns the item unchanged when nothing can be backfilled.
     */
    private suspend fun enrichItem(item: MetaPreview): MetaPreview {
        // imdbId is preferred over id. An item with neither is returned untouched.
        val id = item.imdbId ?: item.id ?: return item
        val type = item.type ?: return item
        if (type == "person" || type == "collection") return item

        // A cached preview avoids the network fetch entirely.
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            return item.mergeBackfill(cached)
        }

        val fullMeta = metaRepository.getMetaPreview(type, id)
            .getOrNull()
            ?.meta
            ?.withNormalizedId()
            ?: return item

        val preview = fullMeta.toPreview()
        // A fetched preview without an id is not merged, so the item stays as it was.
        if (preview.id == null) return item
        return item.mergeBackfill(preview)
    }

    /**
     * A search row with each title backfilled from the meta cache; titles without a cached preview
     * stay as they are, and an unchanged row is returned as the same instance.
     */
    suspend fun enrichIfNeeded(row: SearchRowState): SearchRowState {
        val items = row.items.map { item ->
            val id = item.imdbId ?: item.id
            val type = item.type
            val cached = if (id != null && type != null) metaRepository.getCachedPreview(type, id) else null
            if (cached != null) item.mergeBackfill(cached) else item
        }
        return if (items == row.items) row else row.copy(items = items)
    }

    fun clear() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }
}
