/*
 * Builds each cell of the reviews grid as a ReviewCard and wires its callbacks to shared Compose
 * state. A click stores the review in expanded. Focus records the index in focusedIndex, clears
 * retryFocused and may call onLoadMore.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.network.TitleReview

/** Item content for the reviews grid: one [ReviewCard] per item index. */
internal class ReviewCellContent(
    private val items: List<TitleReview>,
    private val cellCount: Int,
    private val hideSpoilers: Boolean,
    private val cardRequesters: List<FocusRequester>,
    private val showRetryCell: Boolean,
    private val reviews: List<TitleReview>,
    private val hasMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val expanded: MutableState<TitleReview?>,
    private val focusedIndex: MutableState<Int>,
    private val retryFocused: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(index: Int) {
        // Precondition: items and cardRequesters each hold more than index entries, or the lookup
        // throws.
        val review = items[index]
        val edges = reviewCellEdges(index, cellCount)
        val requester = cardRequesters[index]
        // Keyed on review, so the lambda is rebuilt only when this index shows a different review.
        val onClick: () -> Unit = remember(review) {
            { expanded.value = review }
        }
        // Tracks the focused card and asks for more reviews once the last loaded one gets focus.
        val onFocused: () -> Unit = remember(index, showRetryCell, reviews, hasMore, onLoadMore) {
            {
                focusedIndex.value = index
                retryFocused.value = false
                // Example: with 20 reviews and hasMore set, focusing index 19 calls onLoadMore.
                // While the retry cell is shown, no request is made.
                if (!showRetryCell && hasMore && index == reviews.lastIndex) {
                    onLoadMore()
                }
            }
        }
        ReviewCard(review, hideSpoilers, requester, edges, onClick, onFocused)
    }
}
