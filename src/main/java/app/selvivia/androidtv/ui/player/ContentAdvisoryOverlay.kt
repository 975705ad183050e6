/*
 * Lays out the advisory block for the player screen as a fade-animated row in which a left bar is
 * sized to match the text column beside it. The caller owns visibility and supplies the rating and
 * the lines, and this code draws the lines in list order without filtering them.
 */
package app.selvivia.androidtv.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * The parents'-guide notice at the start of playback: the certification over one line per
 * surfaced advisory dimension, beside a white bar. It fades in and out with [visible].
 */
@Composable
fun ContentAdvisoryOverlay(
    visible: Boolean,
    rating: String,
    lines: List<String>,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut(), modifier = modifier) {
        // IntrinsicSize.Min makes the row only as tall as the text column's minimum intrinsic
        // height, so the bar's fillMaxHeight matches the text rather than the incoming
        // constraints.
        Row(modifier = Modifier.padding(start = 48.dp, top = 40.dp).height(IntrinsicSize.Min)) {
            Spacer(modifier = Modifier.width(4.dp).fillMaxHeight().background(Color.White))
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A blank rating drops the heading and leaves only the lines, and with no lines as
                // well the column has no content.
                if (rating.isNotBlank()) {
                    Text(text = rating, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                }
                // Each line is drawn beneath the rating at 85% white, 4 dp apart from its
                // neighbours.
                lines.forEach { line ->
                    Text(text = line, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
