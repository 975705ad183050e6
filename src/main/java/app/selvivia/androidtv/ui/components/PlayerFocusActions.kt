package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusOwner

private fun clearFocusAndHideControls(
    pendingEpisodePickerActive: Boolean,
    focusOwner: FocusOwner,
    controlsVisible: androidx.compose.runtime.MutableState<Boolean>,
    showStreamsSelector: androidx.compose.runtime.MutableState<Boolean>
) {
    // When no picker is pending, this does nothing: focus and visibility are left as they are.
    if (pendingEpisodePickerActive) {
        // Drop focus, hide the controls and open the streams selector.
        focusOwner.clearFocus(force = true)
        controlsVisible.value = false
        showStreamsSelector.value = true
    }
}

private fun submitCodeWhenComplete(
    blocked: Boolean,
    code: MutableState<String>,
    submitted: MutableState<Boolean>,
    onSubmit: (String) -> Unit
) {
    // Submit once when the code reaches six characters.
    if (code.value.length == 6 && !blocked && !submitted.value) {
        // Marked before onSubmit runs, so a call made from inside onSubmit cannot submit twice.
        submitted.value = true
        onSubmit(code.value)
    }
}
