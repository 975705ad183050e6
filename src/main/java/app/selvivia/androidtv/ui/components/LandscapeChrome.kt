package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp

/**
 * Pre-measured snapshot of a landscape card's metadata chrome — the
 * `TextLayoutResult`s the gradient-band / badge / progress-bar draw code consumes.
 *
 * [bandLines] holds the laid-out band lines; [bandLinesHeight] is precomputed
 * at instantiation so the draw call reads a cached value instead of summing per
 * frame.
 */
class LandscapeChrome(
    val bandLines: List<TextLayoutResult>,
    val bandBottomPad: Dp,
    val badgeEnd: TextLayoutResult?,
    val badgeStart: TextLayoutResult?,
    val progress: Float,
    val progressColor: Color,
) {
    /**
     * Heights are summed as Int pixels. An empty list gives 0.
     */
    val bandLinesHeight: Float = bandLines.sumOf { it.size.height }.toFloat()
}
