/*
 * Paints a faint diagonal white band that sweeps across the element behind its content, driven by
 * an infinite transition whose progress is read inside the draw block. Each element using this
 * modifier gets its own transition.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Draws a shimmer behind the content; its progress runs linearly from 0 to 1 over
 * [durationMillis] and restarts forever.
 */
fun Modifier.shimmerEffect(durationMillis: Int): Modifier = composed {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerProgress",
    )
    drawBehind {
        val width = size.width
        // x runs from -width to +width, so for a width of 100 it is -100 at progress 0, 0 at 0.5
        // and 100 at 1. The bright middle, at x + width/2, therefore moves from -50 to 150 and
        // starts and ends fully outside the element.
        val x = -width + 2f * width * progress
        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    Color.Transparent,
                    Color.White.copy(alpha = 0.1f),
                    Color.Transparent,
                ),
                start = Offset(x, 0f),
                end = Offset(x + width, size.height),
            ),
        )
    }
}
