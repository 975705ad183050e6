package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun focusInitialDetailsControl(
    canPlay: Boolean,
    showsEpisodeUi: Boolean,
    episodesChipFocusRequester: FocusRequester,
    secondaryLanding: FocusRequester,
    seriesHasPlayButton: Boolean,
    playButtonFocusRequester: FocusRequester,
    uiState: State<DetailsUiState>,
    hasSetInitialFocus: MutableState<Boolean>,
    chipMode: MutableState<DetailChipMode>,
) {
    // Runs once per screen. It is skipped while loading, after initial focus was set, or while any
    // chip mode is active.
    if (uiState.value.isLoading || uiState.value.meta == null || hasSetInitialFocus.value || chipMode.value != DetailChipMode.NONE) return
    delay(50)
    // Episode UI without a play button starts on Episodes; nothing playable and
    // no episode UI lands on the secondary control; otherwise the play button.
    val initialFocusRequester = when {
        !canPlay && showsEpisodeUi -> episodesChipFocusRequester
        !canPlay -> secondaryLanding
        // Playable titles start on Episodes only when the series shows no play button.
        showsEpisodeUi && !seriesHasPlayButton -> episodesChipFocusRequester
        else -> playButtonFocusRequester
    }
    try {
        initialFocusRequester.requestFocus()
    } catch (_: Exception) {}
    // Set even if requestFocus threw, so initial focus is never attempted twice.
    hasSetInitialFocus.value = true
}
