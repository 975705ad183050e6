/*
 * Focus callback for one review card: it stores the card's index and clears the retry flag. With
 * no retry cell shown and more reviews available, it asks for more once focus nears the list end.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.network.TitleReview

class CardFocusAction(
    private val index: Int,
    private val showRetryCell: Boolean,
    private val reviews: List<TitleReview>,
    private val hasMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val focusedIndex: MutableState<Int>,
    private val retryFocused: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        focusedIndex.value = index
        retryFocused.value = false
        if (!showRetryCell) {
            // With 20 reviews, focusing any index from 14 to 19 calls onLoadMore, and it calls it
            // again on each such focus.
            if (hasMore && index >= reviews.size - 6) {
                onLoadMore()
            }
        }
    }
}
