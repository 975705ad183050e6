/*
 * Builds the preferred audio language settings row, showing the caller's display text as is and
 * picking a focus requester from the current focus target.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

/**
 * remember keyed on onRowFocused keeps the same onFocused lambda across recompositions until the
 * callback itself changes.
 */
@Composable
internal fun LazyItemScope.PreferredAudioLanguageItem(
    focusTargetTitle: String?,
    audioFocusRequester: FocusRequester?,
    fallbackFocusRequester: FocusRequester?,
    audioLanguageDisplay: String,
    onAudioLanguageClick: () -> Unit,
    onNavigateLeft: () -> Unit,
    onRowFocused: (String) -> Unit,
) {
    // "preferred_audio_language" is both the id reported through onRowFocused and the focus target
    // matched below, so renaming one without the other stops audioFocusRequester from reaching
    // this row.
    SettingRow(
        title = stringResource(R.string.playback_preferred_language),
        subtitle = audioLanguageDisplay,
        onClick = onAudioLanguageClick,
        // Restores focus to this row; the first row also takes focus when nothing was focused yet
        focusRequester = when (focusTargetTitle) {
            "preferred_audio_language" -> audioFocusRequester
            null -> fallbackFocusRequester
            else -> null
        },
        onNavigateLeft = onNavigateLeft,
        onFocused = remember(onRowFocused) { { onRowFocused("preferred_audio_language") } },
        showChevron = true,
    )
}
