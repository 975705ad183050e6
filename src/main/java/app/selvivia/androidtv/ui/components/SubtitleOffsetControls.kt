package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

/** One press of earlier/later moves the addon subtitle's timing by this much. */
private const val SUBTITLE_OFFSET_STEP_MS = 250L

/**
 * Timing of an addon subtitle track: the current [offsetMs] (positive shows subtitles later),
 * earlier/later buttons that [onAdjust] it by a step, and a reset back to 0.
 */
@Composable
internal fun SubtitleOffsetControls(
    offsetMs: Long,
    onAdjust: (Long) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = stringResource(R.string.player_subtitle_offset, "%+.2f".format(offsetMs / 1000.0)), color = Color.White)
        Button(onClick = { onAdjust(-SUBTITLE_OFFSET_STEP_MS) }) { Text(stringResource(R.string.player_subtitle_offset_earlier)) }
        Button(onClick = { onAdjust(SUBTITLE_OFFSET_STEP_MS) }) { Text(stringResource(R.string.player_subtitle_offset_later)) }
        Button(onClick = onReset) { Text(stringResource(R.string.player_subtitle_offset_reset)) }
    }
}
