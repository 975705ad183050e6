/*
 * Draws a review card's contents in a padded column: a header, a fixed gap, then a body that takes
 * the remaining height. The header hides spoiler details while a spoiler review is unrevealed. A
 * revealed spoiler shows SpoilerBody in place of the text, and every other review shows its text,
 * cut to six lines with an ellipsis. The focused flag affects only the body's colours.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.takeover.CARD_PADDING
import app.selvivia.androidtv.ui.takeover.CanvasRowFills
import app.selvivia.androidtv.ui.takeover.DimText
import app.selvivia.androidtv.ui.takeover.HEADER_TO_BODY_GAP
import app.selvivia.androidtv.ui.takeover.ReviewHeader
import app.selvivia.androidtv.ui.takeover.SpoilerBody

/**
 * Review card content: a header, then either the spoiler body or the review text.
 * [revealed] shows the spoiler body for a spoiler review.
 */
internal class FocusTrampolineReviewContent(
    private val review: TitleReview,
    private val revealed: Boolean,
) {
    @Composable
    fun invoke(focused: Boolean) {
        // White is the primary colour whether or not the card is focused. DimText goes only to the
        // header, as its secondary colour.
        val primary = Color.White
        val secondary = DimText
        Column(
            modifier = Modifier.fillMaxSize().padding(CARD_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // `spoilerHidden` is set for a spoiler review that hasn't been revealed.
            ReviewHeader(
                review = review,
                spoilerHidden = review.spoiler && !revealed,
                primary = primary,
                secondary = secondary,
            )
            Spacer(Modifier.height(HEADER_TO_BODY_GAP))
            // Non-spoiler reviews and unrevealed spoilers both take the text branch below.
            if (review.spoiler && revealed) {
                // A focused card fills the spoiler body with white at 12% alpha. An unfocused card
                // uses CanvasRowFills.centralDirectoryOffset.
                SpoilerBody(
                    primary = primary,
                    dimFill = if (focused) primary.copy(alpha = 0.12f) else CanvasRowFills.centralDirectoryOffset,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            } else {
                // Text alpha goes from 0.85 to 0.92 on focus. weight(1f) gives the text whatever
                // height the header and gap leave, and maxLines caps it at six lines.
                Text(
                    text = review.text,
                    style = MaterialTheme.typography.bodyLarge,
                    color = primary.copy(alpha = if (focused) 0.92f else 0.85f),
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 6,
                )
            }
        }
    }
}
