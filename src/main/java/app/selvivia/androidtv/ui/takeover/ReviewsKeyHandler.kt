/*
 * Handles D-pad key-down events for the reviews takeover, moving focus between a header gear
 * button, a card holder, the review grid and an optional retry cell. It reads shared state (the
 * focus book's region, the focused card index and the retry flag) and moves focus only through
 * requesters or the grid helpers. With no cards it routes Up and Down between header and holder,
 * and it turns Enter into a retry on error. With cards it handles vertical moves only while no
 * review is expanded. Returning true consumes the key.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReviewsKeyHandler(
    private val book: ReviewsFocusBook,
    private val reviews: List<TitleReview>,
    private val hasCards: Boolean,
    private val canvasError: Boolean,
    private val onRetry: () -> Unit,
    private val cellCount: Int,
    private val gridGate: DpadRepeatGate,
    private val scope: CoroutineScope,
    private val showRetryCell: Boolean,
    private val retryFocused: MutableState<Boolean>,
    private val focusedIndex: MutableState<Int>,
    private val gearRequester: FocusRequester,
    private val holderRequester: FocusRequester,
    private val expanded: MutableState<TitleReview?>,
    private val gridState: LazyGridState,
    private val cardRequesters: List<FocusRequester>,
    private val retryRequester: FocusRequester,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Key-up and other event types pass through unconsumed, so each press is acted on once.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        val inHeader = book.region == ReviewsRegion.HEADER
        val retryFocusedNow = retryFocused.value
        // The retry cell sits after the last review, so it counts as index reviews.size for the
        // row checks.
        val cellIndex = if (retryFocusedNow)
            reviews.size
        else
            focusedIndex.value
        var preventDefault = false
        // With no cards, every arrow key is consumed so focus cannot drift, and other keys are
        // consumed only when they trigger a retry.
        if (!hasCards) {
            when (Key(native.keyCode)) {
                Key.DirectionUp -> {
                    if (!inHeader) {
                        // runCatching keeps a failing requestFocus from escaping the key handler.
                        runCatching { gearRequester.requestFocus() }
                    }
                    preventDefault = true
                }

                Key.DirectionDown -> {
                    if (inHeader) {
                        runCatching { holderRequester.requestFocus() }
                    }
                    preventDefault = true
                }

                Key.DirectionLeft, Key.DirectionRight -> preventDefault = true

                else -> if (canvasError && !inHeader &&
                    (Key(native.keyCode) == Key.DirectionCenter ||
                        Key(native.keyCode) == Key.Enter ||
                        Key(native.keyCode) == Key.NumPadEnter)
                ) {
                    // Center, Enter and NumPadEnter retry only when the canvas failed and focus is
                    // outside the header.
                    onRetry()
                    preventDefault = true
                }
            }
            return preventDefault
        }

        // From a top-row cell, Up leaves the grid for the gear instead of moving within it.
        if (Key(native.keyCode) == Key.DirectionUp &&
            !inHeader &&
            expanded.value == null &&
            reviewCellEdges(cellIndex, cellCount).isTopRow
        ) {
            runCatching { gearRequester.requestFocus() }
            return true
        }

        if (Key(native.keyCode) == Key.DirectionUp &&
            !inHeader &&
            expanded.value == null
        ) {
            // Repeats that the gate drops are still consumed, so the default focus search cannot
            // move focus in their place.
            if (!gridGate.drop(event, 112L)) {
                scope.launch {
                    moveFocusUp(
                        cellIndex, reviews, gridState, holderRequester, cardRequesters)
                }
            }
            return true
        }

        if (Key(native.keyCode) == Key.DirectionDown &&
            inHeader &&
            expanded.value == null
        ) {
            // Entering the grid from the header returns to the last focused card rather than the
            // first.
            scope.launch {
                focusCard(reviews, gridState, holderRequester, cardRequesters,
                    focusedIndex.value)
            }
            return true
        }

        if (Key(native.keyCode) == Key.DirectionDown &&
            expanded.value == null &&
            retryFocused.value
        ) {
            // The retry cell is the last cell, so Down there is swallowed.
            return true
        }

        if (Key(native.keyCode) == Key.DirectionDown &&
            expanded.value == null
        ) {
            val current = focusedIndex.value
            val size = reviews.size
            // A short or missing row below picks a fixed cell; null steps down a full row
            val target = if (size != 0 && current + 4 > size) {
                if ((current + 1) / 3 < size / 3) size - 1 else current
            } else {
                null
            }
            if (target == null) {
                if (!gridGate.drop(event, 112L)) {
                    scope.launch {
                        focusCard(reviews, gridState, holderRequester, cardRequesters,
                            focusedIndex.value + 3)
                    }
                }
            } else if (showRetryCell && target == reviews.lastIndex) {
                runCatching { retryRequester.requestFocus() }
            } else {
                // Fixed targets skip the repeat gate, unlike full-row steps.
                scope.launch {
                    focusCellAt(target, reviews, gridState, holderRequester, cardRequesters)
                }
            }
            return true
        }

        // Other keys, and Up or Down while a review is expanded, are left to default handling.
        return false
    }
}
