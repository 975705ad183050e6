/*
 * Forwards each Unit emission of a collected flow to showControls with the shared visibility and
 * last-interaction state, unless a modal was open when the collector was built.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ControlsVisibilityCollector(
    private val anyModalOpen: Boolean,
    private val controlsVisible: MutableState<Boolean>,
    private val lastInteractionTime: MutableLongState
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The flag is captured once at construction, so it never changes for this instance.
        if (!anyModalOpen) {
            showControls(controlsVisible, lastInteractionTime)
        }
    }
}
