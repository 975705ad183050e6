/*
 * Dismisses a picker without saving anything. Each call hands onClose a
 * DeviceSettingsPaneKtExternalSyntheticLambda14 that clears activePicker and requests focus back
 * on a row. classId 0 maps to restore variant 3 (audio_output), 1 to variant 1 (refresh_interval)
 * and any other value to variant 5 (app_language), matching the rows whose choices
 * DeviceSettingsPaneKtExternalSyntheticLambda0 saves.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class DeviceSettingsPaneKtExternalSyntheticLambda1(
    val onClose: (Any?) -> Any?,
    val activePicker: MutableState<Any?>,
    val pendingFocusKey: MutableState<Any?>,
    val focusRestoreTrigger: ParcelableSnapshotMutableIntState,
    val classId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val lambda: () -> Any?
        val callback = onClose
        when (classId) {
            0 -> {
                lambda = DeviceSettingsPaneKtExternalSyntheticLambda14(activePicker, pendingFocusKey, focusRestoreTrigger, 3)
                callback.invoke(lambda)
            }
            1 -> {
                lambda = DeviceSettingsPaneKtExternalSyntheticLambda14(activePicker, pendingFocusKey, focusRestoreTrigger, 1)
                callback.invoke(lambda)
            }
            else -> {
                lambda = DeviceSettingsPaneKtExternalSyntheticLambda14(activePicker, pendingFocusKey, focusRestoreTrigger, 5)
                callback.invoke(lambda)
            }
        }
        return Unit
    }
}
