/*
 * Implements a two-argument callback that does one of two jobs, chosen by which constructor fields
 * are set. With a view model present, it takes a list of previews and a locale tag. It keeps only
 * previews that are not already cached, in flight or failed for this row, marks them in flight,
 * enriches them in a coroutine and merges the results into the view model's per-row map. Otherwise
 * its arguments are a composer and change flags, and it emits a ProviderAwareTitle for the
 * watchlist name or skips the group.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.LocalTypography

import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.ProviderAwareTitle

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BoardRowEffect(
    private val watchlist: Watchlist? = null,
    private val providerNames: Set<String>? = null,
    private val row: BoardRow.Catalog? = null,
    private val viewModel: BoardViewModel? = null,
) : Function2<Any?, Any?, Unit> {
  override operator fun invoke(first: Any?, second: Any?) {
    when {
      viewModel != null -> {
        @Suppress("UNCHECKED_CAST") val previews = first as List<MetaPreview>
        val localeTag = second as String
        // row must be non-null whenever viewModel is set. Its key prefixes every memo key, so the
        // same id in two rows is tracked separately.
        val rowKey = row!!.state.rowKey
        // Drop all memo caches when the locale changes so earlier enrichment
        // is not reused for the new locale.
        if (localeTag != viewModel.enrichedLocaleTag) {
          viewModel.enrichedLocaleTag = localeTag
          viewModel.enrichInFlight.clear()
          viewModel.enrichFailed.clear()
          viewModel._watchlistEnriched.value = emptyMap()
        }
        // Keep, in input order, only previews that are neither cached,
        // in flight, nor previously failed.
        val misses = previews.filter { preview ->
          val mid = preview.imdbId ?: preview.id ?: return@filter false
          // For example, row key "trending" and id "tt1" give the memo key "trending:tt1".
          val memoKey = "$rowKey:$mid"
          // The cache check looks up the bare id inside the row's map, while the in-flight and
          // failed sets hold the prefixed memo key.
          val hit = viewModel._watchlistEnriched.value[rowKey]?.containsKey(mid) == true
          !hit && memoKey !in viewModel.enrichInFlight && memoKey !in viewModel.enrichFailed
        }
        if (misses.isEmpty()) return
        val keys = misses.mapNotNull { it.imdbId ?: it.id }
        // Marking keys in flight before launching makes a repeat call with the same previews
        // filter them out instead of starting a duplicate request.
        keys.forEach { viewModel.enrichInFlight.add("$rowKey:$it") }
        // Enrich the missing previews in the background and merge the results into the row's cache.
        viewModel.viewModelScope.launch {
          val missKeys = misses.mapNotNull { it.imdbId ?: it.id }
          val metas =
              viewModel.trailerService.enrichPreviews(
                  ids = missKeys,
                  language = localeTag,
              )
          // Results requested under a locale that has since changed are discarded.
          if (localeTag != viewModel.enrichedLocaleTag) return@launch
          val metaByImdb =
              metas.mapNotNull { meta -> (meta.imdbId ?: meta.id)?.let { it to meta } }.toMap()
          missKeys.forEach { viewModel.enrichInFlight.remove("$rowKey:$it") }
          missKeys.forEach { mid ->
            if (metaByImdb[mid] == null) viewModel.enrichFailed.add("$rowKey:$mid")
          }
          // update applies the merge to the latest map value, so entries other rows wrote in the
          // meantime are kept.
          viewModel._watchlistEnriched.update { current ->
            val merged =
                (current[rowKey] ?: emptyMap()).toMutableMap().also { it.putAll(metaByImdb) }
            current + (rowKey to merged)
          }
        }
      }
      else -> {
        val composer = first as GapComposer
        val changed = (second as Number).toInt()
        // shouldExecute, fed from the low bits of changed, decides whether the title is emitted or
        // the group is skipped.
        if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
          // watchlist must be non-null on this path, since its name is read with !!.
          ProviderAwareTitle(
              watchlist!!.name,
              composer.consume(LocalTypography).bodyLarge,
              Color.White,
              null,
              providerNames,
              composer,
              384,
              8,
          )
        } else {
          composer.skipToGroupEnd()
        }
      }
    }
  }
}
