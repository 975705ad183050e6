/*
 * Builds a reset action for the dispatcher when invoked with no argument.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Hands a reset action to the dispatcher.
class PlaybackSettingsPaneKtExternalSyntheticLambda12(
    val dispatch: (() -> Unit) -> Unit,
    val state: MutableState<Any?>,
    val intState: MutableIntState,
    val kind: Int
) : Function0<Unit> {
    /**
     * Kinds 11, 9 and 7 all hit the reset class's fallback branch, so once dispatched each kind
     * here clears state and adds one to intState.
     */
    override fun invoke() {
        when (kind) {
            0 -> dispatch(PlaybackSettingsPaneKtExternalSyntheticLambda31(state, intState, 11))
            1 -> dispatch(PlaybackSettingsPaneKtExternalSyntheticLambda31(state, intState, 9))
            else -> dispatch(PlaybackSettingsPaneKtExternalSyntheticLambda31(state, intState, 7))
        }
    }
}
