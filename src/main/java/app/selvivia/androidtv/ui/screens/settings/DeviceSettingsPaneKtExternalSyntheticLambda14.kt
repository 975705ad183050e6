/*
 * Closes the open picker and queues focus for the setting row it came from. It sets activePicker
 * to null, writes that row's key into pendingFocusKey and increments focusRestoreTrigger, which
 * DeviceSettingsPaneKtDeviceSettingsPane51 treats as a pending request. Variants 0 and 3 target
 * audio_output, 1 and 2 target refresh_interval, and 4 or any other value targets app_language.
 * The picker lambdas use variants 0, 2 and 4 after saving and 3, 1 and 5 on dismissal.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class DeviceSettingsPaneKtExternalSyntheticLambda14(
    val activePicker: MutableState<Any?>,
    val pendingFocusKey: MutableState<Any?>,
    val focusRestoreTrigger: ParcelableSnapshotMutableIntState,
    val classId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (this.classId) {
            0, 3 -> {
                this.activePicker.value = null
                this.pendingFocusKey.value = "audio_output"
                val trigger = this.focusRestoreTrigger
                trigger.intValue = trigger.intValue + 1
            }
            1, 2 -> {
                this.activePicker.value = null
                this.pendingFocusKey.value = "refresh_interval"
                val trigger = this.focusRestoreTrigger
                trigger.intValue = trigger.intValue + 1
            }
            4 -> {
                this.activePicker.value = null
                this.pendingFocusKey.value = "app_language"
                val trigger = this.focusRestoreTrigger
                trigger.intValue = trigger.intValue + 1
            }
            else -> {
                this.activePicker.value = null
                this.pendingFocusKey.value = "app_language"
                val trigger = this.focusRestoreTrigger
                trigger.intValue = trigger.intValue + 1
            }
        }
        return Unit
    }
}
