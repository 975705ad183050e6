/*
 * Closes the open settings picker and sends focus back to one fixed settings row. Each call clears
 * activePicker, writes the row key into focusKey and raises focusTrigger by one, in that order,
 * and kind picks the row.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Clears the active picker, sets the focus key and bumps the focus trigger. */
class SettingsFocusRestorer(
    val activePicker: MutableState<String?>,
    val focusKey: MutableState<String?>,
    val focusTrigger: MutableIntState,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kinds 0 and 1 pick refresh_interval, while 2 and any other kind pick app_language.
        when (kind) {
            0 -> {
                activePicker.value = null
                focusKey.value = "refresh_interval"
                val state = focusTrigger
                // Counting up gives a new value on each call, so focus is signalled again even
                // when focusKey already holds the same key.
                state.intValue = state.intValue + 1
            }
            1 -> {
                activePicker.value = null
                focusKey.value = "refresh_interval"
                val state = focusTrigger
                state.intValue = state.intValue + 1
            }
            2 -> {
                activePicker.value = null
                focusKey.value = "app_language"
                val state = focusTrigger
                SettingRowKt.`InterfaceSettingsPane$lambda$10`(state, state.intValue + 1)
            }
            else -> {
                activePicker.value = null
                focusKey.value = "app_language"
                val state = focusTrigger
                SettingRowKt.`InterfaceSettingsPane$lambda$10`(state, state.intValue + 1)
            }
        }
    }
}
