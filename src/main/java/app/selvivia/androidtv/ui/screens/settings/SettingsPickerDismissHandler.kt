/*
 * Handles closing a settings picker with no value chosen by building a SettingsFocusRestorer and
 * handing it to onDismiss.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Dismisses a settings picker without a selection. */
class SettingsPickerDismissHandler(
    val onDismiss: (() -> Unit) -> Unit,
    val activePicker: MutableState<String?>,
    val focusKey: MutableState<String?>,
    val focusTrigger: MutableIntState,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kind 0 restores focus to refresh_interval, and any other kind uses restorer kind 3,
        // which restores focus to app_language.
        when (kind) {
            0 -> {
                val restoreFocus = SettingsFocusRestorer(activePicker, focusKey, focusTrigger, 0)
                onDismiss(restoreFocus)
            }
            else -> {
                val restoreFocus = SettingsFocusRestorer(activePicker, focusKey, focusTrigger, 3)
                onDismiss(restoreFocus)
            }
        }
    }
}
