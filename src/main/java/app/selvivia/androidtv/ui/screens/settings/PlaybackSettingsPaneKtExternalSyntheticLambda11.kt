/*
 * Handles a picked option by first sending a settings update and then passing a reset action to
 * the dispatcher. Kind selects both the update wrapper and the reset kind.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.tv.material3.`IconKt$$ExternalSyntheticLambda1`

import coil.compose.`UtilsKt$$ExternalSyntheticLambda0`

// Applies the picked option, then hands a reset action to the dispatcher.
class PlaybackSettingsPaneKtExternalSyntheticLambda11(
    val viewModel: SettingsViewModel,
    val dispatch: (() -> Unit) -> Unit,
    val state: MutableState<Any?>,
    val intState: MutableIntState,
    val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(o: Any?) {
        // The cast sits before the branch, so both kinds need a PickerOption.
        val option = o as PickerOption
        when (kind) {
            0 -> {
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(option.id, 29))
                // Reset kinds 0 and 10 both reach the fallback in the reset class, which clears
                // state and adds one to intState.
                dispatch(PlaybackSettingsPaneKtExternalSyntheticLambda31(state, intState, 0))
            }
            else -> {
                viewModel.updateSettings(`UtilsKt$$ExternalSyntheticLambda0`(option.id, 4))
                dispatch(PlaybackSettingsPaneKtExternalSyntheticLambda31(state, intState, 10))
            }
        }
    }
}
