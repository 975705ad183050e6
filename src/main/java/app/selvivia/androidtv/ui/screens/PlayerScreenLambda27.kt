/*
 * Dismiss handlers that reset a shared MutableState to a value chosen by classId and then call
 * onDismiss. Mode 0 instead calls onDismiss only when the cleared AddonActionState asked for
 * BackOnClose.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.playback.AddonActionCloseMode
import app.selvivia.androidtv.playback.AddonActionState

internal class PlayerScreenLambda27(
    val onDismiss: () -> Unit,
    val state: MutableState<Any?>,
    val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                // closeMode must be read before the state is cleared on the next line. A null
                // state yields no close mode, so onDismiss is not called.
                val closeMode = (state.value as AddonActionState?)?.closeMode
                state.value = null
                if (closeMode == AddonActionCloseMode.BackOnClose) {
                    onDismiss()
                }
            }
            7, 11, 12 -> {
                state.value = false
                onDismiss()
            }
            1, 2, 3, 4, 5, 6, 8, 9, 10 -> {
                state.value = null
                onDismiss()
            }
            else -> {
                state.value = 0
                onDismiss()
            }
        }
    }
}
