/*
 * Turns strings into TextLayoutResults for LandscapeChrome, using white-based text styles derived
 * once from the supplied typography. Label and title layouts are limited to bandWidthPx and badge
 * layouts to badgeMaxWidthPx, so the widths must be set for the card that will draw them, as
 * rememberLandscapeChromeMeasurer does.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.tv.material3.Typography

/**
 * Measures the texts of a [LandscapeChrome]. Holds the [TextStyle]s (label/title/subtitle/badge)
 * and the TextMeasurer, with band lines bounded by [bandWidthPx] and badges by [badgeMaxWidthPx].
 */
class LandscapeChromeMeasurer(
    val measurer: TextMeasurer,
    typography: Typography,
    val bandWidthPx: Int,
    val badgeMaxWidthPx: Int,
) {
    val labelStyle = typography.labelSmall.copy(color = Color.White)
    val titleStyle = typography.bodyMedium.copy(color = Color.White, fontWeight = FontWeight.Bold)
    val subtitleStyle = typography.bodySmall.copy(color = Color.White.copy(alpha = 0.7f))
    val badgeStyle = typography.labelSmall.copy(color = Color.White.copy(alpha = 0.85f), fontWeight = FontWeight.SemiBold)

    /**
     * No line cap, so long label text wraps over as many lines as it needs within the band width.
     */
    fun label(text: String): TextLayoutResult =
        measurer.measure(text, labelStyle, constraints = Constraints(maxWidth = bandWidthPx))
    /**
     * Capped at two lines with an ellipsis, so a long title adds at most two lines of height to
     * the band.
     */
    fun title(text: String): TextLayoutResult =
        measurer.measure(
            text,
            titleStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            constraints = Constraints(maxWidth = bandWidthPx),
        )
    /**
     * Badges may wrap onto several lines, which makes the pill taller, since drawBadge sizes it
     * from the layout.
     */
    fun badge(text: String): TextLayoutResult =
        measurer.measure(text, badgeStyle, constraints = Constraints(maxWidth = badgeMaxWidthPx))
}
