/*
 * Builds the player's popups for skipping a segment and for moving to the next video, each a
 * single button in a row. Both request focus on first composition through a remembered
 * FocusRequester and LaunchedEffect(Unit), so the remote lands on the button without navigating.
 * Both close on a Back key-up through a remembered handler. NextVideoPopup turns elapsed and total
 * into a shrinking fraction, and NextEpisodeButton paints that fraction behind its label when
 * showProgress is set.
 */
package app.selvivia.androidtv.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.SkipSegmentType
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.ButtonShape
import app.selvivia.androidtv.ui.components.PrimaryButton

/**
 * Private button used by NextVideoPopup; elapsed only feeds the autoplay label, while progress
 * drives the background bar.
 */
@Composable
private fun NextEpisodeButton(
    elapsed: Int,
    progress: Float,
    onPlayNow: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    showProgress: Boolean,
    autoPlay: Boolean,
) {
    // Takes the caller's FocusRequester so the popup can focus it on appear; focused colours
    // switch from the container pair to the primary pair.
    Surface(
        onClick = onPlayNow,
        modifier = modifier.focusRequester(focusRequester),
        shape = ClickableSurfaceDefaults.shape(ButtonShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            focusedContainerColor = MaterialTheme.colorScheme.primary,
            focusedContentColor = MaterialTheme.colorScheme.onPrimary,
        ),
    ) {
        Row(
            modifier = Modifier
                .then(
                    if (showProgress) {
                        // Fills from the left as a fraction of the width; progress 0.7 covers 70%.
                        Modifier.drawBehind {
                            // Drawn behind the row's content at 20% white, so the label stays
                            // readable on top of the bar.
                            drawRect(
                                color = Color.White.copy(alpha = 0.2f),
                                size = Size(size.width * progress, size.height),
                            )
                        }
                    } else {
                        // Without progress the row gets no extra drawing.
                        Modifier
                    },
                ),
        ) {
            Text(
                text = when {
                    // Here elapsed fills the format argument of the autoplay string; the plain
                    // label ignores it.
                    autoPlay -> stringResource(R.string.play_now_with_autoplay, elapsed)
                    else -> stringResource(R.string.play_now)
                },
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(24.dp, 14.dp),
            )
        }
    }
}

/**
 * The when below is used as a value with no else branch, so it must name every SkipSegmentType
 * value for the code to compile.
 */
@Composable
fun SkipIntroPopup(
    segmentType: SkipSegmentType,
    onSkip: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same requester survives recomposition and stays attached to the button.
    val focus = remember { FocusRequester() }
    // Focus the skip button as soon as the popup appears.
    LaunchedEffect(Unit) { focus.requestFocus() }
    val labelRes = when (segmentType) {
        SkipSegmentType.INTRO -> R.string.skip_intro
        SkipSegmentType.RECAP -> R.string.skip_recap
        SkipSegmentType.OUTRO -> R.string.skip_outro
    }
    // Acts only on the key-up of Back and consumes it; every other key event is left unhandled.
    // The handler is rebuilt only when onDismiss changes.
    val dismissOnBack = remember(onDismiss) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyUp && event.key == Key.Back) {
                // Returning true consumes the Back event, so it is not passed on to parent key
                // handlers.
                onDismiss()
                true
            } else {
                false
            }
        }
    }
    // The handler sits on the row, so it receives key events that bubble up from the focused
    // button inside it.
    Row(
        modifier = modifier
            .onKeyEvent(dismissOnBack),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onSkip goes straight to the button; the popup does no seeking of its own.
        PrimaryButton(
            text = stringResource(labelRes),
            onClick = onSkip,
            focusRequester = focus,
        )
    }
}

/**
 * Works like SkipIntroPopup but adds a countdown: elapsed and total come from the caller, and this
 * function only converts them into a fraction.
 */
@Composable
fun NextVideoPopup(
    elapsed: Int,
    total: Int,
    onPlayNow: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    showProgress: Boolean,
    autoPlay: Boolean,
) {
    val focus = remember { FocusRequester() }
    // Runs on first composition only, so later changes to elapsed do not grab focus again on each
    // tick.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Remaining fraction, so the bar shrinks as time passes: 3 of 10 gives 0.7. A zero total gives
    // 0 instead of dividing by zero.
    val progress = if (total > 0) 1f - (elapsed.toFloat() / total) else 0f
    // Same Back handling as in SkipIntroPopup: only the Back key-up is consumed and passed to
    // onDismiss.
    val dismissOnBack = remember(onDismiss) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyUp && event.key == Key.Back) {
                onDismiss()
                true
            } else {
                false
            }
        }
    }
    Row(
        modifier = modifier
            .onKeyEvent(dismissOnBack),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pressing the button calls onPlayNow and Back calls onDismiss; what playback does next is
        // left to the caller.
        NextEpisodeButton(
            elapsed = elapsed,
            progress = progress,
            onPlayNow = onPlayNow,
            focusRequester = focus,
            showProgress = showProgress,
            autoPlay = autoPlay,
        )
    }
}
