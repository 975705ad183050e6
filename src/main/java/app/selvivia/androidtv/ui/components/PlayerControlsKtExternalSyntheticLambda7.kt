package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusOwnerImpl

/**
 * Closes a takeover: variants 0 and 1 clear focus, hide it and record the interaction time;
 * the other variant closes the episodes takeover.
 */
class PlayerControlsKtExternalSyntheticLambda7(
    val focusOwner: FocusOwner,
    val takeoverVisible: MutableState<Boolean>,
    val lastInteractionMs: ParcelableSnapshotMutableLongState,
    i: Int
) : Function0<Unit> {
    /**
     * 0 and 1 behave identically. Any other value delegates to closeEpisodesTakeover.
     */
    val lambdaId: Int = i

    override fun invoke() {
        when (this.lambdaId) {
            0, 1 -> {
                (this.focusOwner as FocusOwnerImpl).clearFocus(true)
                this.takeoverVisible.value = false
                // The value is wall-clock milliseconds.
                setLastInteractionMs(this.lastInteractionMs, System.currentTimeMillis())
            }
            else -> {
                closeEpisodesTakeover(this.focusOwner, this.takeoverVisible, this.lastInteractionMs)
            }
        }
    }
}
