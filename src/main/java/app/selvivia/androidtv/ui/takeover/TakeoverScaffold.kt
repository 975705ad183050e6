package app.selvivia.androidtv.ui.takeover

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer

/** Scrim color for player takeovers. */
val PLAYER_TAKEOVER_SCRIM: Color = Color.Black.copy(alpha = 0.7f)

/**
 * Shared fade + scrim for a takeover: the content stays mounted while fading
 * in and while fading out, and is unmounted once fully hidden. Back is only
 * handled while [visible].
 */
@Composable
fun TakeoverScaffold(
    visible: Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    scrim: Color = Color.Black,
    content: @Composable () -> Unit,
) {
    // Starts at the target so a takeover first composed visible appears at full opacity rather
    // than fading in.
    val alpha = remember { Animatable(if (visible) 1f else 0f) }
    // A flip mid-fade restarts from the current alpha, so reversing never jumps.
    LaunchedEffect(visible) { alpha.animateTo(if (visible) 1f else 0f) }
    // Still shown while the fade-out runs.
    val shown by remember(visible) { derivedStateOf { visible || alpha.value > 0f } }
    if (!shown) return
    // Disabled during fade-out, so back presses pass to whatever lies beneath while the takeover
    // still shows.
    BackHandler(enabled = visible, onBack = onBack)
    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { this.alpha = alpha.value }
            .background(scrim),
        propagateMinConstraints = false,
        contentAlignment = Alignment.TopStart,
    ) { content() }
}
