package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.tv.material3.`IconKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.ui.util.IntSettingsUpdate

/**
 * Stores the value picked in a settings picker, then dismisses the picker.
 * [kind] 0 takes a [PickerOption] whose id is a number; any other kind takes a tag string.
 */
class SettingsPickerSelectHandler(
    val viewModel: SettingsViewModel,
    val onDismiss: (() -> Unit) -> Unit,
    val activePicker: MutableState<String?>,
    val focusKey: MutableState<String?>,
    val focusTrigger: MutableIntState,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A cast or parse failure throws here, before anything is written or dismissed, so
                // the picker stays open.
                val option = value as PickerOption
                val parsedId = option.id.toInt()
                val update = IntSettingsUpdate(parsedId, 11)
                viewModel.updateSettings(update)
                // Kind 1 returns focus to the refresh_interval row.
                val restoreFocus = SettingsFocusRestorer(activePicker, focusKey, focusTrigger, 1)
                onDismiss(restoreFocus)
            }
            else -> {
                val tag = value as String
                val update = `IconKt$$ExternalSyntheticLambda1`(tag, 29)
                viewModel.updateSettings(update)
                // Kind 2 returns focus to the app_language row.
                val restoreFocus = SettingsFocusRestorer(activePicker, focusKey, focusTrigger, 2)
                onDismiss(restoreFocus)
            }
        }
    }
}
