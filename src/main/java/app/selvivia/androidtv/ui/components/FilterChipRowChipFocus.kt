/*
 * Applies per-chip focus rules to a FocusProperties block: each block flag set at construction
 * closes one D-pad direction by assigning FocusRequester.Cancel, and the down flag can then send
 * downward moves to a held requester.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FilterChipRowChipFocus(
    private val blockLeft: Boolean, private val blockUp: Boolean,
    private val blockDown: Boolean, private val hasUpTarget: Boolean,
    private val hasDownTarget: Boolean,
    private val downFocusTarget: FocusRequester?
) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        if (blockLeft) {
            focusProperties.start = FocusRequester.Cancel
        }
        if (blockUp) {
            focusProperties.up = FocusRequester.Cancel
        }
        if (blockDown) {
            focusProperties.down = FocusRequester.Cancel
        }
        if (hasUpTarget) {
            // No up target is held here, so this always fails.
            focusProperties.up = null!!
        }
        // Checked after blockDown, so when both flags are set the down target replaces Cancel;
        // downFocusTarget must be non-null whenever hasDownTarget is true.
        if (hasDownTarget) {
            focusProperties.down = downFocusTarget!!
        }
    }
}
