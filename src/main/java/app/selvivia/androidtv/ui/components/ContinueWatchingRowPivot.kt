/*
 * Wraps the continue-watching LazyRow in ProvideTvPivotOffset, passing pivotOffset and 0, so the
 * row is composed inside what that provider sets up. The body is a
 * ContinueWatchingRowLazyRowContent built from every field except pivotOffset. It is held through
 * rememberComposableLambda under a fixed key, so the same lambda object is reused across passes
 * while its block is replaced. Data flows from this class to LazyRowContent, then ItemsContent,
 * then ItemContent, then ContinueWatchingCard, with each layer passing the maps and focus state on
 * unchanged.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video

class ContinueWatchingRowPivot(
    val pivotOffset: Float,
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
        // The two low bits of changed decide whether this pass runs. When it is skipped, the
        // provider and the row keep their last composition.
        if (!composer.shouldExecute((changed and 1), ((changed and 3) != 2))) {
            composer.skipToGroupEnd()
        } else {
            // The row is composed only as the body of the remembered lambda passed here. A fresh
            // ContinueWatchingRowLazyRowContent is built on every pass that runs, but it only
            // stores references; the item content block is cached one level down, inside
            // LazyRowContent.
            ProvideTvPivotOffset(
                this.pivotOffset,
                0.toFloat(),
                rememberComposableLambda(
                    -904260036,
                    composer,
                    ContinueWatchingRowLazyRowContent(
                        itemSpacing = this.itemSpacing,
                        startPadding = this.startPadding,
                        endPadding = this.endPadding,
                        listState = this.listState,
                        items = this.items,
                        targetFlags = this.targetFlags,
                        targetFocusIndexState = this.targetFocusIndexState,
                        backgrounds = this.backgrounds,
                        episodeStills = this.episodeStills,
                        names = this.names,
                        episodeVideos = this.episodeVideos,
                        episodeReleasedAt = this.episodeReleasedAt,
                        newSeasonIds = this.newSeasonIds,
                        seriesPremiereIds = this.seriesPremiereIds,
                        unwatchedCounts = this.unwatchedCounts,
                        focusRequesters = this.focusRequesters,
                        rowFocusRequesterState = this.rowFocusRequesterState,
                        lastFocusedIndex = this.lastFocusedIndex,
                        onItemFocused = this.onItemFocused,
                        useEpisodeThumbnail = this.useEpisodeThumbnail,
                    ),
                ),
                composer,
                0xc00,
                0x6,
            )
        }
    }
}
