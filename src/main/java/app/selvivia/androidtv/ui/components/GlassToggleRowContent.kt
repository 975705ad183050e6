/*
 * Captures a toggle row's label, checked state, callback, modifier, optional requester, subtitle
 * and two colors. When invoked it passes them by position to GlassToggleRow, so the row can travel
 * as a parameterless composable.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

internal class GlassToggleRowContent(
    private val label: String,
    private val checked: Boolean,
    private val onToggle: (Boolean) -> Unit,
    private val modifier: Modifier,
    private val requester: FocusRequester?,
    private val subtitle: String,
    private val colorA: Long,
    private val colorB: Long,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        GlassToggleRow(
            label,
            checked,
            onToggle,
            modifier,
            requester,
            subtitle,
            colorA,
            colorB,
        )
    }
}
