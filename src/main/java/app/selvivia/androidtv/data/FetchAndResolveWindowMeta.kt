package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Fetches + resolves metadata for one window item and delivers the merged result to [onResolved].
 * The callback runs while the semaphore permit is still held.
 */
private suspend inline fun fetchAndResolveWindowMeta(
    semaphore: Semaphore,
    metaRepository: MetaRepository,
    type: String,
    id: String,
    crossinline onResolved: (id: String, merged: MetaPreview?) -> Unit,
    /** Skeleton merged under the fetched preview before [onResolved]. */
    skeleton: MetaPreview?,
) {
    // The shared semaphore caps how many fetches run at once.
    semaphore.withPermit {
        val meta =
            metaRepository
                .getMetaPreview(type, id)
                .getOrNull()
                ?.meta
                ?.withNormalizedId()
        // A failed fetch or missing meta gives null, and onResolved still runs for that id.
        val merged: MetaPreview? = meta?.let { m -> skeleton?.mergeBackfill(m.toPreview()) ?: m.toPreview() }
        onResolved(id, merged)
    }
}
