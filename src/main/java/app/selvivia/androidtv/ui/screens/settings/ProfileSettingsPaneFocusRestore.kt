/*
 * Moves focus back into the profile settings pane once a restore is requested. It waits two
 * frames, then focuses the pending setting if one is recorded, or the first item otherwise, and
 * finally clears the pending key and the trigger.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun restoreProfileFocus(
    shouldAutoFocus: Boolean,
    settingFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    focusRestoreTrigger: MutableIntState,
    activePickerKey: String?,
    pendingFocusKey: MutableState<String?>
) {
    if (!shouldAutoFocus || focusRestoreTrigger.intValue <= 0 || activePickerKey != null) return
    // Let two frames pass before moving focus.
    repeat(2) {
        withFrameNanos { }
    }
    try {
        if (pendingFocusKey.value != null) {
            settingFocusRequester.requestFocus()
        } else {
            firstItemFocusRequester.requestFocus()
        }
    } catch (_: IllegalStateException) {
        try {
            firstItemFocusRequester.requestFocus()
        } catch (_: IllegalStateException) {
        }
    }
    pendingFocusKey.value = null
    focusRestoreTrigger.intValue = 0
}
