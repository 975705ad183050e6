/*
 * Fills a lazy row's content with exactly one item keyed "empty_placeholder". That item's
 * composable body is a PosterRowEmptyCardItemLambda built from the same six values this class
 * holds.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

class PosterRowEmptyItemsLambda(
    private val topFocusRequester: FocusRequester?,
    private val neighborFocusRequester: FocusRequester?,
    private val emptyMessage: String?,
    private val posterWidthDp: Float,
    private val cardFocusRequester: FocusRequester?,
    private val isSyncing: Boolean,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(lazyListIntervalContent: LazyListIntervalContent) {
        val row = PosterRowEmptyCardItemLambda(
            topFocusRequester,
            neighborFocusRequester,
            emptyMessage,
            posterWidthDp,
            cardFocusRequester,
            isSyncing,
        )
        // A fixed key gives the placeholder a stable identity in the lazy list, so it is not
        // treated as a new item when this content block is rebuilt with new values.
        LazyListIntervalContent.`item$default`(
            lazyListIntervalContent,
            "empty_placeholder",
            ComposableLambdaImpl(2097351695, true, row),
            2,
        )
    }
}
