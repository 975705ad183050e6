/*
 * Lays out the continue-watching LazyRow: full width, with spacing between cards, padding around
 * them, and the list state that tracks scrolling. Its content block is a
 * ContinueWatchingRowItemsContent built from sixteen data and focus fields. It is kept in the
 * composer's remembered slot and rebuilt only when the composer reports one of those fields
 * changed, so an unchanged pass hands LazyRow the same block instance.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video

class ContinueWatchingRowLazyRowContent(
    val itemSpacing: Float,
    val startPadding: Float,
    val endPadding: Float,
    val listState: LazyListState,
    val items: List<LibraryItem>,
    val targetFlags: List<MutableState<Boolean>>,
    val targetFocusIndexState: MutableState<Int>,
    val backgrounds: Map<String, String>,
    val episodeStills: Map<String, String>,
    val names: Map<String, String>,
    val episodeVideos: Map<String, Video>,
    val episodeReleasedAt: Map<String, Long>,
    val newSeasonIds: Set<String>,
    val seriesPremiereIds: Set<String>,
    val unwatchedCounts: Map<String, Int>,
    val focusRequesters: List<FocusRequester>,
    val rowFocusRequesterState: MutableState<FocusRequester?>,
    val lastFocusedIndex: ParcelableSnapshotMutableIntState,
    val onItemFocused: (String, Int) -> Unit,
    val useEpisodeThumbnail: Boolean,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(
        composer: GapComposer,
        changed: Int,
    ) {
        // The two low bits of changed decide whether the body runs. When it is skipped, the
        // LazyRow composed last time stays as it was.
        if (!composer.shouldExecute((changed and 1), ((changed and 3) != 2))) {
            composer.skipToGroupEnd()
        } else {
            // itemSpacing is a plain Float taken as dp. spacedBy puts that gap only between cards,
            // not before the first or after the last.
            val horizontalArrangement = Arrangement.spacedBy(itemSpacing.dp)
            // Start padding is startPadding plus 20 dp; for example, startPadding 48 gives 68.dp.
            // The end side uses endPadding as given, top is 4 dp and bottom 12 dp.
            val contentPadding = PaddingValuesImpl(
                start = (startPadding + 20).dp,
                top = 4.dp,
                end = endPadding.dp,
                bottom = 12.dp,
            )
            val modifier = Modifier.fillMaxWidth(1.0f)
            // The row content is rebuilt only when one of its inputs changed.
            var invalid = composer.changed(items)
            // Each input gets its own composer.changed call. The non-short-circuit or keeps every
            // call running after one returns true, so the comparisons happen in the same order on
            // each pass.
            invalid = invalid or composer.changed(targetFlags)
            invalid = invalid or composer.changed(targetFocusIndexState)
            invalid = invalid or composer.changed(backgrounds)
            invalid = invalid or composer.changed(episodeStills)
            invalid = invalid or composer.changed(names)
            invalid = invalid or composer.changed(episodeVideos)
            invalid = invalid or composer.changed(episodeReleasedAt)
            invalid = invalid or composer.changed(newSeasonIds)
            invalid = invalid or composer.changed(seriesPremiereIds)
            invalid = invalid or composer.changed(unwatchedCounts)
            invalid = invalid or composer.changed(focusRequesters)
            invalid = invalid or composer.changed(rowFocusRequesterState)
            invalid = invalid or composer.changed(lastFocusedIndex)
            invalid = invalid or composer.changed(onItemFocused)
            invalid = invalid or composer.changed(useEpisodeThumbnail)
            var content = composer.rememberedValue()
            // Composer.Empty marks the first composition, when nothing is remembered yet, and in
            // that case the block is always created.
            if (invalid || content === Composer.Empty) {
                content = ContinueWatchingRowItemsContent(
                    items = items,
                    targetFlags = targetFlags,
                    targetFocusIndexState = targetFocusIndexState,
                    backgrounds = backgrounds,
                    episodeStills = episodeStills,
                    names = names,
                    episodeVideos = episodeVideos,
                    episodeReleasedAt = episodeReleasedAt,
                    newSeasonIds = newSeasonIds,
                    seriesPremiereIds = seriesPremiereIds,
                    unwatchedCounts = unwatchedCounts,
                    focusRequesters = focusRequesters,
                    rowFocusRequesterState = rowFocusRequesterState,
                    lastFocusedIndex = lastFocusedIndex,
                    onItemFocused = onItemFocused,
                    useEpisodeThumbnail = useEpisodeThumbnail,
                )
                // The stored block is what rememberedValue returns on later passes, until some
                // input changes again.
                composer.updateRememberedValue(content)
            }
            // LazyRow receives the cached block, and a new instance reaches it only after an input
            // changed. The cast back to the function type holds because this slot only ever
            // receives ContinueWatchingRowItemsContent instances.
            ChangeList.LazyRow(
                modifier,
                listState,
                contentPadding,
                horizontalArrangement,
                null,
                null,
                false,
                null,
                content as Function1<LazyListIntervalContent, Unit>,
                composer,
                0x6006,
                0x1e8,
            )
        }
    }
}
