/*
 * Reports the current visibility flag to a listener. The second form skips the call when no
 * listener is given.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

internal fun notifyControlsVisibility(
    onControlsVisibilityChanged: (Boolean) -> Unit,
    controlsVisible: MutableState<Boolean>,
) {
    // The value is read at call time, so the listener gets the latest flag.
    onControlsVisibilityChanged(controlsVisible.value)
}

internal fun notifyControlsVisibilityIfSet(
    onControlsVisibilityChanged: ((Boolean) -> Unit)?,
    controlsVisible: MutableState<Boolean>,
) {
    onControlsVisibilityChanged?.invoke(controlsVisible.value)
}
