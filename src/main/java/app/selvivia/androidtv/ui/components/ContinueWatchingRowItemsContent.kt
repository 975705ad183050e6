/*
 * Declares the content of the continue-watching lazy row: one lazy item per entry in items. Each
 * item gets a key from a wrapper over items, a content type from ItemContentTypeFunction, and its
 * body from a ContinueWatchingRowItemContent. That body receives every field of this class
 * unchanged and is wrapped in a ComposableLambdaImpl.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video

class ContinueWatchingRowItemsContent(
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
) : Function1<LazyListIntervalContent, Unit> {

    /**
     * Only registers the items when the lazy row builds its content; each card is composed later,
     * per index, by the item body.
     */
    override fun invoke(content: LazyListIntervalContent) {
        // count and the item body read the same items list. Every index the lazy list asks for
        // therefore lies in 0 until items.size, so the items[index] lookup inside the body stays
        // in range.
        val  count = items.size
        // The key and content-type functions both close over the same items, so they describe the
        // same index space as count. The item body receives all sixteen data and focus fields
        // exactly as held here.
        content.items(
            count = count,
            key = `Latch$await$2$2`(
                `SaversKt$$ExternalSyntheticLambda5`(
                    0x12,
                ),
                0x7,
                items,
            ),
            contentType = ItemContentTypeFunction(
                3,
                items,
            ),
            itemContent = ComposableLambdaImpl(
                2039820996,
                true,
                ContinueWatchingRowItemContent(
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
                ),
            ),
        )
    }
}
