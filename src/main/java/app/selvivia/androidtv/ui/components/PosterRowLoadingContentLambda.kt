/*
 * Fills a populated poster row's lazy content. It adds one lazy item per entry of items, with key,
 * content type and card body each built from helper objects over the same list. While
 * isLoadingMore is true, it also appends a "loading_more" item. The card body receives the focus
 * requesters, focus and index states, extra list and state, bottom requester, callbacks and
 * resolved metadata cache unchanged from the constructor.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`
import app.selvivia.androidtv.ui.focus.`InitialFocusKt$$ExternalSyntheticLambda0`

class PosterRowLoadingContentLambda(
    private val items: List<Any?>,
    private val isLoadingMore: Boolean,
    private val focusRequesters: List<Any?>?,
    private val hasParentFocus: MutableState<*>?,
    private val lastFocusedIndex: ParcelableSnapshotMutableIntState?,
    private val onItemFocused: Function2<Any?, Any?, Any?>?,
    private val extraItems: List<Any?>?,
    private val extraState: MutableState<*>?,
    private val bottomFocusRequester: FocusRequester?,
    private val onItemSelect: Function1<Any?, Any?>?,
    private val resolvedMetaCache: Map<Any?, Any?>?,
    private val cardSize: PosterSize?,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(lazyListIntervalContent: LazyListIntervalContent) {
        val keySelector = `SaversKt$$ExternalSyntheticLambda5`(24)
        // The count is read once when the block runs, so the lazy item count matches the list
        // captured here. A new list needs a new block, which PosterRowLazyRowLambda builds when
        // items changes.
        val size = items.size
        val key = `Latch$await$2$2`(keySelector, 12, items)
        val contentType =
            `EpisodeRowsKt$SeasonsRow$lambda$12$0$0$$inlined$items$default$2`(13, items)
        val itemContent = `EpisodeRowsKt$SeasonsRow$lambda$12$0$0$$inlined$items$default$4`(
            items,
            focusRequesters,
            hasParentFocus,
            lastFocusedIndex,
            onItemFocused,
            extraItems,
            extraState,
            bottomFocusRequester,
            onItemSelect,
            resolvedMetaCache,
        )
        // The lazy list calls the key, content type and body objects with indices from 0 up to
        // size minus 1. For example, three items give indices 0, 1 and 2.
        lazyListIntervalContent.items(
            size,
            key,
            contentType,
            ComposableLambdaImpl(2039820996, true, itemContent),
        )
        // The loading item is added after all cards, so it sits at the row's end and only exists
        // while this block's isLoadingMore was true.
        if (isLoadingMore) {
            // cardSize, which may be null, is the only value handed to the loading item's body.
            val loadingMore = `InitialFocusKt$$ExternalSyntheticLambda0`(7, cardSize)
            LazyListIntervalContent.`item$default`(
                lazyListIntervalContent,
                "loading_more",
                ComposableLambdaImpl(1380860800, true, loadingMore),
                2,
            )
        }
    }
}
