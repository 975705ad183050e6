package app.selvivia.androidtv.ui.screens.grid

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 0: queues enrichment for a window of previews under a locale tag.
 * Otherwise: records the outcome of one resolve, keyed by id.
 */
class GridScreenEnrichmentLambda(private val viewModel: GridScreenViewModel, private val classId: Int) : Function2<Any?, Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                // Keys are imdbId, else id; previews with neither are skipped by the filter, the
                // in-flight marking and the fetch loop alike.
                val rows = p1 as List<MetaPreview>
                val localeTag = p2 as String
                // Wholesale reset on locale flip.
                if (localeTag != viewModel.enrichedLocaleTag) {
                    viewModel.enrichedLocaleTag = localeTag
                    viewModel.enrichInFlight.clear()
                    viewModel.enrichFailed.clear()
                    // Results and failures from the old locale are dropped, so every preview is
                    // fetched again under the new tag.
                    viewModel._enrichedPreviews.value = emptyMap()
                }
                // Filter to the ids worth fetching: no cache entry, no
                // in-flight job and no earlier failure this session.
                val toFetch = rows.filter { preview ->
                    val key = preview.imdbId ?: preview.id ?: return@filter false
                    key !in viewModel._enrichedPreviews.value &&
                        key !in viewModel.enrichInFlight &&
                        key !in viewModel.enrichFailed
                }
                // Mark all to-fetch keys as in-flight before the launch
                // so a second call can't queue duplicate fetches.
                if (toFetch.isNotEmpty()) {
                    for (p in toFetch) {
                        val key = p.imdbId ?: p.id
                        if (key != null) viewModel.enrichInFlight += key
                    }
                    // One coroutine resolves the previews one after another in list order, and
                    // each result is recorded through the classId 1 path as soon as it arrives,
                    // unless the locale tag has changed in the meantime.
                    viewModel.viewModelScope.launch {
                        for (preview in toFetch) {
                            val key = preview.imdbId ?: preview.id
                                ?: continue
                            val meta = viewModel.resolveAndCache(preview)
                            if (localeTag != viewModel.enrichedLocaleTag) return@launch
                            GridScreenEnrichmentLambda(viewModel, 1).invoke(key, meta)
                        }
                    }
                }
            }

            else -> {
                val key = p1 as String
                val meta = p2 as MetaPreview?
                if (meta != null) {
                    // update applies the change against the latest map, so concurrent additions
                    // are not lost.
                    viewModel._enrichedPreviews.update { from -> from + (key to meta) }
                } else {
                    // Guard against re-queue this session.
                    viewModel.enrichFailed += key
                    AppLog.w(
                        "MetaResolve",
                        "grid: $key unresolved — guarded from retry this session",
                        null,
                    )
                }
                // Cleared on both outcomes: a success is then deduplicated by the cache and a
                // failure by enrichFailed.
                viewModel.enrichInFlight -= key
            }
        }
    }
}
