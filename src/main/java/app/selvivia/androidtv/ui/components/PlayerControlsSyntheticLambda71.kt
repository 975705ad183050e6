/*
 * Draws the inside of a track button for either shape. It picks the icon tint or text colour from
 * the shared active flag, the enabled flag and the base colour. The active state is read during
 * composition, so flipping it redraws the content in black.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Content of a track button: a centred icon for a circle, a single-line label for a word.
 * While [active] is set the content is drawn in black.
 */
internal class PlayerControlsSyntheticLambda71(
    private val shape: TrackShape,
    private val vector: ImageVector?,
    private val enabled: Boolean,
    private val color: Color,
    private val description: String,
    private val active: MutableState<Boolean>,
) : @Composable BoxScope.() -> Unit {

    @Composable
    override fun invoke(box: BoxScope) {
        // A Circle puts its icon, sized iconSize, in the middle of a box of the circle's size. A
        // Word is a label of fixed height with horizontal padding.
        when (shape) {
            is TrackShape.Circle -> {
                val shapeWithDirection = this.shape
                val circle = shapeWithDirection as TrackShape.Circle
                Box(modifier = Modifier.size(circle.size), contentAlignment = Alignment.Center) {
                    val icon = vector
                    // A Circle without a vector fails here with IllegalStateException.
                    if (icon == null) error("A circle draws an icon")
                    // Disabled icons are dimmed.
                    val tint =
                        if (active.value) {
                            (Color.Black)
                        } else if (enabled) {
                            (color)
                        } else {
                            // Active takes precedence over enabled. An icon that is disabled and
                            // inactive keeps its colour at alpha 0.6.
                            color.copy((0.6F))
                        }
                    Icon(imageVector = (icon), contentDescription = (description), modifier = (Modifier.size(circle.iconSize)), tint = (tint))
                }
            }
            TrackShape.Word -> {
                Box(
                    modifier = Modifier.height(WORD_HEIGHT).padding(horizontal = WORD_PADDING),
                    contentAlignment = Alignment.Center,
                ) {
                    val typography = MaterialTheme.typography
                    // The label ignores enabled: when inactive it is always the base colour at
                    // alpha 0.7, and with wrapping off it stays on one line.
                    Text(text = (description), color = (if (active.value) {
                        (Color.Black)
                    } else {
                        color.copy((0.7F))
                    }), fontWeight = (FontWeight.Medium), softWrap = (false), maxLines = (1), style = (typography.bodyMedium))
                }
            }
        }
    }
}
