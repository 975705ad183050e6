package app.selvivia.androidtv.ui.screens.discover

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DiscoverSelectionHandler(
    private val viewModel: DiscoverViewModel,
    // Media type items are only focused (not selected) when true.
    private val focusOnly: Boolean = false,
) : (Any?, Any?) -> Unit {
    /**
     * Dispatch is by argument type, so branch order matters. Option types are checked before the
     * List and String branches, and genre Strings come last.
     */
    override fun invoke(first: Any?, second: Any?) {
        when {
            second is MediaTypeOption && !focusOnly -> {
                viewModel.selectMediaType(second)
                viewModel.flushPendingFilters()
                Unit
            }
            // In focus-only mode the type becomes pending, and a focus job starts only if it
            // differs from the selection. The previous job is cancelled so only the latest focus
            // is applied; focus back on the selection leaves nothing pending.
            second is MediaTypeOption -> {
                if (second != viewModel.uiState.value.selectedMediaType) {
                    viewModel.pendingMediaType = second
                    viewModel.filterJob?.cancel()
                    viewModel.filterJob = viewModel.viewModelScope.launch {
                        viewModel.focusMediaType(second)
                    }
                } else {
                    viewModel.filterJob?.cancel()
                    viewModel.pendingMediaType = null
                }
                Unit
            }
            second is CatalogOption -> {
                viewModel.selectCatalog(second)
                viewModel.flushPendingFilters()
                Unit
            }
            first is List<*> -> {
                // Enrich the visible window of items.
                @Suppress("UNCHECKED_CAST")
                val visible = first as List<MetaPreview>
                // Here second must be the locale tag; any other type throws ClassCastException.
                val locale = second as String
                // Reset enrichment state when the UI language changes.
                if (locale != viewModel.enrichedLocaleTag) {
                    viewModel.enrichedLocaleTag = locale
                    viewModel.enrichInFlight.clear()
                    viewModel.enrichFailed.clear()
                    viewModel._enrichedPreviews.value = emptyMap()
                }
                val toEnrich = visible.filter { preview ->
                    val key = preview.imdbId ?: preview.id ?: return@filter false
                    key !in viewModel._enrichedPreviews.value &&
                        key !in viewModel.enrichInFlight &&
                        key !in viewModel.enrichFailed
                }
                if (toEnrich.isNotEmpty()) {
                    // Keys are marked in flight before the launch so a repeated window doesn't
                    // start a duplicate batch. The !! cannot fail because the filter dropped null
                    // keys.
                    toEnrich.forEach { preview ->
                        viewModel.enrichInFlight.add(preview.imdbId ?: preview.id!!)
                    }
                    viewModel.viewModelScope.launch {
                        enrichDiscoverWindow(
                            batch = toEnrich,
                            previewOverlays = viewModel._enrichedPreviews,
                        )
                    }
                }
                Unit
            }
            first is String -> {
                // Enrichment finished. A non-null result overlays the preview; null
                // marks the id as failed so it is not retried this session.
                val key = first
                val meta = second as MetaPreview?
                if (meta != null) {
                    viewModel._enrichedPreviews.update { it + (key to meta) }
                } else {
                    viewModel.enrichFailed.add(key)
                    AppLog.w("MetaResolve", "discover: $key unresolved — guarded from retry this session")
                }
                // In-flight is cleared on success and on failure alike.
                viewModel.enrichInFlight.remove(key)
                Unit
            }
            // Reached only when first is neither a List nor a String.
            second is String -> {
                viewModel.selectGenre(second)
                viewModel.flushPendingFilters()
                Unit
            }
            else -> {
                Unit
            }
        }
    }
}
