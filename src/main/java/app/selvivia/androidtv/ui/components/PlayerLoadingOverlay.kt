package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

import coil.compose.SubcomposeAsyncImage

/**
 * Shown while a stream loads: black, then the background art (or [fallbackBackground]), then a
 * 70% black scrim. The centre shows [message] if there is one, otherwise the logo, otherwise the
 * title, pulsing while [pulse]; [status] sits top left unless a message replaces it.
 */
@Composable
fun PlayerLoadingOverlay(
    background: String?,
    logo: String?,
    fallbackBackground: String?,
    title: String?,
    status: String?,
    pulse: Boolean,
    message: String?,
    modifier: Modifier = Modifier,
) {
    val white = LocalPlayerWhite.current
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        StremioImage(
            url = background ?: fallbackBackground,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)))
        if (!status.isNullOrBlank() && message.isNullOrBlank()) {
            Text(
                text = status,
                modifier = Modifier.align(Alignment.TopStart).padding(start = 24.dp, top = 24.dp),
                color = white.copy(alpha = 0.7f),
                maxLines = 1,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // Without pulse both ends are 1, so the logo and title stay opaque.
        val alpha by rememberInfiniteTransition(label = "pulse").animateFloat(
            initialValue = if (pulse) 0f else 1f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(1200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "alpha",
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                !message.isNullOrBlank() -> Text(
                    text = message,
                    modifier = Modifier.padding(horizontal = 48.dp),
                    color = white,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium,
                )
                !logo.isNullOrBlank() -> SubcomposeAsyncImage(
                    model = logo,
                    contentDescription = title,
                    modifier = Modifier.sizeIn(maxWidth = 400.dp, maxHeight = 220.dp).padding(horizontal = 48.dp).alpha(alpha),
                    contentScale = ContentScale.Fit,
                    error = {
                        // A logo that fails to load falls back to the title.
                        if (title != null) Text(text = title, color = white, style = MaterialTheme.typography.displayMedium)
                    },
                )
                !title.isNullOrBlank() -> Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 48.dp),
                    color = white.copy(alpha = alpha),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displayMedium,
                )
            }
        }
    }
}
