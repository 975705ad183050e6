/*
 * Wraps an action so that each call runs it and then records the current time through
 * setLastInteractionTime. If the action throws, no time is recorded.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.ParcelableSnapshotMutableLongState

class InvokeAndStampLambda(
    private val action: () -> Unit,
    private val lastInteractionMs: ParcelableSnapshotMutableLongState,
    private val classId: Int,
) : () -> Unit {
    override operator fun invoke() {
        action()
        lastInteractionMs.setLastInteractionTime(System.currentTimeMillis())
    }
}
