/*
 * Lays out the empty-state version of a poster row: a full-width LazyRow with spacing and padding
 * whose only content is built by PosterRowEmptyItemsLambda. The content block is remembered in the
 * composer and rebuilt only when one of the six values it captures changes. Between those changes
 * the lazy row receives the same block instance on every pass.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class PosterRowLazyRowFocusLambda(
    private val startPadding: Float,
    private val topFocusRequester: FocusRequester?,
    private val neighborFocusRequester: FocusRequester?,
    private val emptyMessage: String?,
    private val posterWidthDp: Float,
    private val isSyncing: Boolean,
    private val cardFocusRequester: FocusRequester?,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        if (composer.shouldExecute(intValue and 1, intValue and 3 != 2)) {
            // The same 12 serves as the gap between items and as the bottom padding.
            val spacing = 12f
            val horizontalArrangement = Arrangement.spacedBy_0680j_4(spacing)
            // Start padding is the caller's value plus 20; for example, 24 becomes 44. Top padding
            // is 4 and end padding is 40.
            val paddingValues = PaddingValuesImpl(startPadding + 20, 4f, 40f, spacing)
            val modifier: Modifier = Modifier.fillMaxWidth(1.0f)
            // Each changed() call runs every time because or does not short-circuit. The block is
            // rebuilt when the top, neighbor or card requester, message, width or syncing flag changes.
            var invalid = composer.changed(topFocusRequester)
            invalid = invalid or composer.changed(neighborFocusRequester)
            invalid = invalid or composer.changed(emptyMessage)
            invalid = invalid or composer.changed(posterWidthDp)
            invalid = invalid or composer.changed(isSyncing)
            invalid = invalid or composer.changed(cardFocusRequester)
            // Holds the block stored on an earlier pass, or Composer.Empty on the first pass.
            var content = composer.rememberedValue()
            if (invalid || content == Composer.Empty) {
                val lambda = PosterRowEmptyItemsLambda(
                    topFocusRequester,
                    neighborFocusRequester,
                    emptyMessage,
                    posterWidthDp,
                    cardFocusRequester,
                    isSyncing,
                )
                // The new block is stored before use, so the next pass compares against it and
                // reuses it while the inputs stay equal.
                composer.updateRememberedValue(lambda)
                content = lambda
            }
            @Suppress("UNCHECKED_CAST")
            ChangeList.LazyRow(
                modifier,
                null,
                paddingValues,
                horizontalArrangement,
                null,
                null,
                false,
                null,
                content as Function1<LazyListIntervalContent, Unit>,
                composer,
                12607494,
                362,
            )
        } else {
            // When skipping, the previous LazyRow output is kept and none of the captured values
            // are read again.
            composer.skipToGroupEnd()
        }
    }
}
