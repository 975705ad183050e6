/*
 * Composes one card of the continue-watching lazy row for a given index. It first folds the scope
 * and index changes into its dirty bits. It then takes the item and, keyed by its imdbId, pulls
 * the backdrop, episode still, series name, episode video, release time and badge flags from
 * parallel maps and sets. A focus callback from PosterRowFocusCallback is remembered and rebuilt
 * only when lastFocusedIndex, the index or onItemFocused changes. Everything then goes to
 * ContinueWatchingCard inside a replace group.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video

class ContinueWatchingRowItemContent(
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
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScopeImpl,
        index: Int,
        composer: GapComposer,
        changed: Int,
    ) {
        // Adds the scope and index change bits to the dirty flags.
        var dirty = changed
        // Bits 0x6 describe scope. When the caller left them at zero, the composer compares scope
        // with its last value and records 0x4 if it changed or 0x2 if it is the same.
        if ((changed and 0x6) == 0) {
            dirty = (if (composer.changed(scope)) {
                0x4
            } else {
                0x2
            }) or changed
        }
        // Bits 0x30 do the same for index, using 0x20 for changed and 0x10 for same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) {
                0x20
            } else {
                0x10
            })
        }
        // The low bit and the 0x93 mask compared with 0x92 decide whether the body runs. When it
        // is skipped, the card keeps its last composition.
        if (!composer.shouldExecute((dirty and 1), ((dirty and 0x93) != 0x92))) {
            composer.skipToGroupEnd()
        } else {
            val itemIndex = index
            // items[index] throws for an index out of range, so the lazy count must equal
            // items.size. The lookups in targetFlags and focusRequesters use getOrNull instead,
            // and accept lists shorter than items.
            val item = this.items[itemIndex]
            composer.startReplaceGroup(-1426927385)
            val targetState = this.targetFlags.getOrNull(index = itemIndex)
            val hasTargetFlag = targetState?.value == true
            // A card is the target only when its own flag is true and targetFocusIndexState points
            // at this index. For example, flags [true, true] with target 1 mark only index 1.
            val isTarget = hasTargetFlag && this.targetFocusIndexState.value == itemIndex
            // imdbId is the one key for every map and set below. A missing entry gives null,
            // false, or 0 for unwatchedCounts.
            val episodeId = item.imdbId
            val backdropUrl = this.backgrounds[episodeId]
            val episodeImageUrl = this.episodeStills[episodeId]
            val seriesTitle = this.names[episodeId]
            val episodeVideo = this.episodeVideos[episodeId]
            val episodeTitle = episodeVideo?.title
            val releasedAt = this.episodeReleasedAt[episodeId]
            val isNewSeason = this.newSeasonIds.contains(element = episodeId)
            val isSeriesPremiere = this.seriesPremiereIds.contains(element = episodeId)
            val unwatchedEps = this.unwatchedCounts[episodeId] ?: 0
            val focusRequester = this.focusRequesters.getOrNull(index = itemIndex)
            // The row's focus requester goes to the card as scroll anchor only when that card's
            // target flag is set; every other card gets null.
            val scrollAnchor = if (hasTargetFlag) {
                this.rowFocusRequesterState.value
            } else {
                null
            }
            val currentLastFocusedIndex = composer.changed(this.lastFocusedIndex)
            // True when bits 0x30 already read 0x20 (changed), or when they are unsettled and
            // composer.changed(itemIndex) reports a new index.
            val itemScopeChanged = (((dirty and 0x70) xor 0x30) > 0x20 &&
                    composer.changed(itemIndex) || (dirty and 0x30) == 0x20)
            val currentOnItemFocused = composer.changed(this.onItemFocused)
            var action = composer.rememberedValue()
            // The non-short-circuit or makes each of the three composer.changed calls run on every
            // pass, even after one returns true.
            if (currentLastFocusedIndex or itemScopeChanged or currentOnItemFocused ||
                action === Composer.Empty
            ) {
                // PosterRowFocusCallback receives the index, onItemFocused and lastFocusedIndex.
                // It is cast below to the (LibraryItem) -> Unit callback the card expects.
                action = PosterRowFocusCallback(
                    itemIndex,
                    this.onItemFocused,
                    this.lastFocusedIndex,
                    1,
                )
                composer.updateRememberedValue(action)
            }
            ContinueWatchingCard(
                item,
                action as (LibraryItem) -> Unit,
                null,
                backdropUrl,
                episodeImageUrl,
                this.useEpisodeThumbnail,
                releasedAt,
                isNewSeason,
                isSeriesPremiere,
                unwatchedEps,
                focusRequester,
                scrollAnchor,
                isTarget,
                seriesTitle,
                episodeTitle,
                composer,
                0x0,
            )
            // Closes the replace group opened before the lookups. Both calls sit in the same
            // branch and must stay paired.
            composer.endReplaceGroup()
        }
    }
}
