/*
 * Restores focus on a details screen according to the saved chip mode, once meta has loaded and a
 * restore is pending. Each branch either focuses the matching row or falls back when its data
 * never arrived. It then drops the pending flag and the saved details state in
 * FocusStateViewModel. While the data is still loading it returns with both kept, so a later call
 * retries.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.ui.FocusStateViewModel
import kotlinx.coroutines.delay

suspend fun restoreDetailsFocus(
    hasCastOrCrew: Boolean,
    focusStateViewModel: FocusStateViewModel,
    type: String,
    id: String,
    castCrewRowFocusRequester: FocusRequester,
    secondaryLanding: FocusRequester,
    similarRowFocusRequester: FocusRequester,
    lastFocusedEpisodeFocusRequester: FocusRequester,
    uiState: State<DetailsUiState>,
    pendingRestoreFocus: MutableState<Boolean>,
    chipMode: MutableState<DetailChipMode>,
) {
    // Nothing here waits for loading, so the caller must invoke this again as uiState changes.
    if (uiState.value.isLoading || uiState.value.meta == null || !pendingRestoreFocus.value) return
    when (chipMode.value) {
        // Nothing to restore; drop the flag.
        DetailChipMode.      NONE -> {
            pendingRestoreFocus.value = false
            focusStateViewModel.clearDetailsState(type, id)
        }
        DetailChipMode.CAST_CREW -> {
            if (hasCastOrCrew) {
                pendingRestoreFocus.value = false
                focusStateViewModel.clearDetailsState(type, id)
                try {
                    castCrewRowFocusRequester.requestFocus()
                } catch (_: Exception) {}
            } else if (uiState.value.meta != null) {
                pendingRestoreFocus.value = false
                focusStateViewModel.clearDetailsState(type, id)
                // With no cast or crew the chip is reset and focus moves to the secondary control,
                // after a 50 ms pause so the screen can recompose without the row.
                chipMode.value = DetailChipMode.NONE
                delay(50)
                try {
                    secondaryLanding.requestFocus()
                } catch (_: Exception) {}
            }
        }
        DetailChipMode.SIMILAR -> {
            // Example: titles present focuses the row; an empty list after loading has finished
            // falls back to NONE; an empty list while still loading waits.
            if (uiState.value.similarTitles.isNotEmpty()) {
                pendingRestoreFocus.value = false
                focusStateViewModel.clearDetailsState(type, id)
                try {
                    similarRowFocusRequester.requestFocus()
                } catch (_: Exception) {}
            } else if (uiState.value.similarTitlesError || (!uiState.value.similarTitlesLoading && uiState.value.meta != null)) {
                // Fetch finished without populating — drop flag and clear chip mode
                // so the user isn't stuck waiting.
                pendingRestoreFocus.value = false
                focusStateViewModel.clearDetailsState(type, id)
                chipMode.value = DetailChipMode.NONE
            }
            // Otherwise still loading — keep flag set.
        }
        DetailChipMode.EPISODES -> {
            // An empty episode list keeps the flag and the saved state for a retry.
            if (uiState.value.allEpisodes.isEmpty()) return
            focusStateViewModel.clearDetailsState(type, id)
            // Give the episode list time to lay out so the target card is attached.
            delay(100)
            try {
                lastFocusedEpisodeFocusRequester.requestFocus()
            } catch (_: Exception) {}
            // The flag stays set through the 100 ms wait and is cleared even if the request threw.
            pendingRestoreFocus.value = false
        }
    }
}
