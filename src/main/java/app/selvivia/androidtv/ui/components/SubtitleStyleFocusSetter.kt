/*
 * Renders SubtitleTrackSelector with every argument passed through unchanged by name. Visibility,
 * both track lists, the selection, dismissal, style callbacks, style-focus reporting, the modifier
 * and the profile key all reach the selector as given. It adds no state or focus logic.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.stremio.Subtitle

@Composable
private fun SubtitleStyleFocusSetter(
    visible: Boolean,
    embeddedTracks: List<Subtitle>,
    externalTracks: List<Subtitle>,
    selectedTrack: Subtitle?,
    onTrackSelected: (Subtitle) -> Unit,
    onDismiss: () -> Unit,
    style: SubtitleStyleCallbacks,
    onStyleFocusChanged: (Boolean) -> Unit,
    modifier: Modifier,
    profileKey: String,
) = SubtitleTrackSelector(
    visible = visible,
    embeddedTracks = embeddedTracks,
    externalTracks = externalTracks,
    selectedTrack = selectedTrack,
    onTrackSelected = onTrackSelected,
    onDismiss = onDismiss,
    style = style,
    onStyleFocusChanged = onStyleFocusChanged,
    modifier = modifier,
    profileKey = profileKey,
)
