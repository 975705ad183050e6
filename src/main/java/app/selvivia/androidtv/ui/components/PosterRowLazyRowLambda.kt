/*
 * Lays out a poster row that has items: a full-width LazyRow driven by the caller's list state,
 * whose content is a PosterRowLoadingContentLambda. Twelve inputs are compared through
 * composer.changed, and the content block stays remembered until any of them differs. It is then
 * rebuilt with the current values and stored. itemSpacing, both paddings and listState are left
 * out of that check because they go straight to the LazyRow on every pass.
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

class PosterRowLazyRowLambda(
    private val itemSpacing: Float,
    private val startPadding: Float,
    private val endPadding: Float,
    private val listState: LazyListState?,
    private val items: List<Any?>,
    private val focusRequesters: List<Any?>?,
    private val hasParentFocus: MutableState<*>?,
    private val resolvedMetaCache: Map<Any?, Any?>?,
    private val lastFocusedIndex: ParcelableSnapshotMutableIntState?,
    private val onItemFocused: Function2<Any?, Any?, Any?>?,
    private val extraItems: List<Any?>?,
    private val extraState: MutableState<*>?,
    private val bottomFocusRequester: FocusRequester?,
    private val onItemSelect: Function1<Any?, Any?>?,
    private val isLoadingMore: Boolean,
    private val cardSize: PosterSize,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        if (composer.shouldExecute(intValue and 1, intValue and 3 != 2)) {
            val horizontalArrangement = Arrangement.spacedBy_0680j_4(itemSpacing)
            // Start padding is the caller's value plus 20 and the bottom is fixed at 12. For
            // example, startPadding 0 and endPadding 48 give start 20, top 4, end 48 and bottom
            // 12.
            val paddingValues = PaddingValuesImpl(startPadding + 20, 4f, endPadding, 12f)
            val modifier: Modifier = Modifier.fillMaxWidth(1.0f)
            // Each changed call runs on every pass because or does not short-circuit. That keeps
            // the composer's slot reads in the same order each time; skipping one would shift the
            // slots later comparisons read.
            var invalid = composer.changed(items)
            invalid = invalid or composer.changed(focusRequesters)
            invalid = invalid or composer.changed(hasParentFocus)
            invalid = invalid or composer.changed(resolvedMetaCache)
            invalid = invalid or composer.changed(lastFocusedIndex)
            invalid = invalid or composer.changed(onItemFocused)
            invalid = invalid or composer.changed(extraItems)
            invalid = invalid or composer.changed(extraState)
            invalid = invalid or composer.changed(bottomFocusRequester)
            invalid = invalid or composer.changed(onItemSelect)
            invalid = invalid or composer.changed(isLoadingMore)
            // cardSize is compared by its enum ordinal, so switching to another PosterSize entry
            // rebuilds the block. Placing changed first in the expression keeps it unconditional
            // here too.
            invalid = composer.changed(cardSize.ordinal) or invalid
            var content = composer.rememberedValue()
            // The block is rebuilt when any input changed or nothing is remembered yet. Because
            // the block captures isLoadingMore, toggling that flag adds or removes the trailing
            // loading item.
            if (invalid || content == Composer.Empty) {
                val lambda = PosterRowLoadingContentLambda(
                    items,
                    isLoadingMore,
                    focusRequesters,
                    hasParentFocus,
                    lastFocusedIndex,
                    onItemFocused,
                    extraItems,
                    extraState,
                    bottomFocusRequester,
                    onItemSelect,
                    resolvedMetaCache,
                    cardSize,
                )
                // Storing the block makes the next pass reuse this instance until an input
                // changes.
                composer.updateRememberedValue(lambda)
                content = lambda
            }
            @Suppress("UNCHECKED_CAST")
            ChangeList.LazyRow(
                modifier,
                listState,
                paddingValues,
                horizontalArrangement,
                null,
                null,
                false,
                null,
                content as Function1<LazyListIntervalContent, Unit>,
                composer,
                24582,
                488,
            )
        } else {
            // When skipping, the earlier LazyRow output stays and no captured value is read.
            composer.skipToGroupEnd()
        }
    }
}
