/*
 * Captures every argument for GlassDrawer when constructed and replays them when invoke() runs
 * inside a composition. This lets a caller build the drawer ahead of time and later render it as a
 * plain composable call.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextStyle

class GlassDrawerInvoker(
    private val onDismiss: () -> Unit,
    private val modifier: Modifier,
    private val title: String,
    private val titleStyle: TextStyle,
    private val subtitle: String?,
    private val footer: String?,
    private val showBack: Boolean,
    private val backLabel: String?,
    private val onBack: () -> Unit,
    private val focusRequester: FocusRequester,
    private val content: @Composable ColumnScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments go by position, so they must keep the callee's parameter order. subtitle,
        // footer and backLabel are all String?, so swapping any two of them would still compile.
        GlassDrawer(
            onDismiss,
            modifier,
            title,
            titleStyle,
            subtitle,
            footer,
            showBack,
            backLabel,
            onBack,
            focusRequester,
            content,
        )
    }
}
