/*
 * Focus callback that records in a shared ReviewsFocusBook whether the grid or the header region
 * holds focus; losing focus records nothing.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.focus.FocusState

internal class ReviewsFocusRegionListener(
    private val book: ReviewsFocusBook,
    private val classId: Int,
) : (FocusState) -> Unit {
    // classId picks the region recorded when the watched element gains focus.
    override fun invoke(focusState: FocusState) {
        when (classId) {
            // Class 0 needs the element itself focused; the other classes also accept a focused
            // descendant.
            0 -> if (focusState.isFocused) book.region = ReviewsRegion.GRID
            1 -> if (focusState.hasFocus) book.region = ReviewsRegion.HEADER
            else -> if (focusState.hasFocus) book.region = ReviewsRegion.GRID
        }
    }
}
