/*
 * Lays out the reviews takeover as a three-column lazy grid: a logo cell, then one ReviewCell per
 * review, then a retry cell when showRetry is set. Every input comes from the caller at
 * construction, and the grid writes back only to retryState, which is set true when the retry cell
 * gains focus. Pressing retry calls onRetry, scrolls to the end of the loaded reviews and then
 * requests focus on gridRequester.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height

import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.util.LazyVerticalGrid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReviewsGridLayout(
    private val state: LazyGridState,
    private val primaryText: String?,
    private val fallbackText: String,
    private val reviews: List<TitleReview>,
    private val selectedIndex: Int,
    private val expanded: Boolean,
    private val pagedReviews: List<TitleReview>,
    private val showRetry: Boolean,
    private val spoilerVisible: Boolean,
    private val onReviewClick: () -> Unit,
    private val retryMessage: String?,
    private val scope: CoroutineScope,
    private val onRetry: () -> Unit,
    private val headerState: MutableState<Boolean>,
    private val bodyState: MutableState<Boolean>,
    private val retryState: MutableState<Boolean>,
    private val headerRequester: FocusRequester,
    private val gridRequester: FocusRequester,
) {
    @Composable
    operator fun invoke() {
        // The item builder is remembered against the listed inputs, so it is rebuilt only when one
        // of them changes. The three focus flags are not keys because each cell reads their .value
        // while it composes.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(
                top = FOCUS_RING_ROOM,
                bottom = CONTENT_INSET_TOP,
            ),
            horizontalArrangement = Arrangement.spacedBy(CARD_GAP),
            verticalArrangement = Arrangement.spacedBy(CARD_GAP),
            content = remember(primaryText, fallbackText, reviews, selectedIndex, expanded, pagedReviews, showRetry, spoilerVisible, onReviewClick, retryMessage, scope, state, onRetry) {
                {
                    // The logo occupies grid item 0, so review i sits at grid item i + 1.
                    item(key = "logo") {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(CARD_HEIGHT),
                            contentAlignment = Alignment.Center,
                        ) {
                            DetailHeroLogo(
                                primaryText = primaryText,
                                fallbackText = fallbackText,
                                width = LOGO_WIDTH,
                                height = LOGO_HEIGHT,
                            )
                        }
                    }
                    // A review without an id is keyed by its position, e.g. index 4 gives
                    // "review-4".
                    items(
                        count = reviews.size,
                        key = { index -> reviews[index].id ?: "review-$index" },
                    ) { index ->
                        val review = reviews[index]
                        // Selection and expansion both follow selectedIndex: with selectedIndex 2
                        // and expanded true, only cell 2 is expanded, and an index outside 0 until
                        // size marks no cell.
                        ReviewCell(
                            index = index,
                            total = reviews.size,
                            review = review,
                            isSelected = index == selectedIndex,
                            isExpanded = expanded && index == selectedIndex,
                            reviewsSnapshot = pagedReviews,
                            allReviews = reviews,
                            spoilerVisible = spoilerVisible,
                            onExpandClick = onReviewClick,
                            headerInitialFocus = headerState.value,
                            bodyInitialFocus = bodyState.value,
                            retryCellFocus = retryState.value,
                        )
                    }
                    // The retry cell exists only while showRetry is true and is always placed
                    // after the last review.
                    if (showRetry) {
                        item(key = "retry") {
                            // The retry cell is treated as the position just past the reviews,
                            // e.g. 5 reviews give position 5 of 6.
                            val edges = reviewCellEdges(reviews.size, reviews.size + 1)
                            RetryCell(
                                message = retryMessage.orEmpty(),
                                headerRequester = headerRequester,
                                edges = edges,
                                onRetryFocus = remember { { retryState.value = true } },
                                onRequestMore = remember(scope, reviews, state, pagedReviews, onRetry) {
                                    {
                                        // Because the logo is at item 0, grid item reviews.size is
                                        // the last loaded review, e.g. 5 reviews scroll to item 5,
                                        // the fifth review; with no reviews it is the logo.
                                        val focusIndex = reviews.size
                                        onRetry()
                                        // scrollToItem suspends, so it runs in the supplied scope,
                                        // and focus is requested only after the scroll finishes.
                                        scope.launch {
                                            state.scrollToItem(focusIndex)
                                            gridRequester.requestFocus()
                                        }
                                    }
                                },
                            )
                        }
                    }
                }
            },
        )
    }
}
