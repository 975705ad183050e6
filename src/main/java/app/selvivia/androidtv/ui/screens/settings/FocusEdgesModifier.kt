/*
 * Focus-properties callback for a list row: it cancels upward focus moves on the first row,
 * downward moves on the last row, and start-direction moves on every row.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class FocusEdgesModifier(
    private val isFirst: Boolean,
    private val isLast: Boolean,
) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        if (isFirst) properties.up = FocusRequester.Cancel
        if (isLast) properties.down = FocusRequester.Cancel
        properties.start = FocusRequester.Cancel
    }
}
