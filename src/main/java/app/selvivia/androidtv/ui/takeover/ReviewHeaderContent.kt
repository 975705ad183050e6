/*
 * Wraps ReviewHeader as a callable object: invoking it inside composition renders ReviewHeader
 * with the four values captured at construction.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import app.selvivia.androidtv.network.TitleReview

internal class ReviewHeaderContent(
    private val review: TitleReview,
    private val flag: Boolean,
    private val textColor: Color,
    private val backgroundColor: Color,
) {
    @Composable
    operator fun invoke() {
        ReviewHeader(review, flag, textColor, backgroundColor)
    }
}
