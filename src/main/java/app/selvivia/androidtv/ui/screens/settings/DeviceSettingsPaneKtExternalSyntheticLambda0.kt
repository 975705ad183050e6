/*
 * Handles a choice made in one of three device-setting pickers. It saves the chosen value through
 * SettingsViewModel, then hands onClose a DeviceSettingsPaneKtExternalSyntheticLambda14 that
 * closes the picker and sends focus back to the row that opened it. classId chooses the picker and
 * the row: 0 is audio_output, 1 is refresh_interval and any other value is app_language.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.ui.util.EpisodeUtilsKtExternalSyntheticLambda2
import coil.`RealImageLoader$execute$3`
import coil.compose.`UtilsKt$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceSettingsPaneKtExternalSyntheticLambda0(
    val viewModel: SettingsViewModel,
    val onClose: (Any?) -> Any?,
    val activePicker: MutableState<Any?>,
    val pendingFocusKey: MutableState<Any?>,
    val focusRestoreTrigger: ParcelableSnapshotMutableIntState,
    val classId: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val unit = Unit
        when (this.classId) {
            0 -> {
                // value must be a PickerOption here. Its id is mapped to an AudioOutputMode, and
                // the save is launched on Dispatchers.IO in viewModelScope without being awaited,
                // so onClose runs before the save has finished.
                val pickerOption = value as PickerOption
                val mode = AudioOutputMode.fromId(pickerOption.id)
                this.viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = `RealImageLoader$execute$3`(this.viewModel, mode, null, 19) as suspend CoroutineScope.() -> Unit
                )
                this.onClose.invoke(DeviceSettingsPaneKtExternalSyntheticLambda14(this.activePicker, this.pendingFocusKey, this.focusRestoreTrigger, 0))
                return unit
            }
            1 -> {
                // Integer.parseInt throws NumberFormatException if the option id is not a decimal
                // integer. In that case neither the update nor onClose runs.
                this.viewModel.updateSettings(EpisodeUtilsKtExternalSyntheticLambda2(Integer.parseInt((value as PickerOption).id), 11))
                this.onClose.invoke(DeviceSettingsPaneKtExternalSyntheticLambda14(this.activePicker, this.pendingFocusKey, this.focusRestoreTrigger, 2))
                return unit
            }
            else -> {
                // This branch receives the selection as a plain String, not a PickerOption.
                this.viewModel.updateSettings(`UtilsKt$$ExternalSyntheticLambda0`(value as String, 2))
                this.onClose.invoke(DeviceSettingsPaneKtExternalSyntheticLambda14(this.activePicker, this.pendingFocusKey, this.focusRestoreTrigger, 4))
                return unit
            }
        }
    }
}
