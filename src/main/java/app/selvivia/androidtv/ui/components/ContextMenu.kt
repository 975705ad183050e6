package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * A titled glass drawer listing [actions]. Choosing one closes the menu, then runs it. Nothing is
 * shown while [visible] is false or there are no actions.
 */
@Composable
fun ContextMenu(
    visible: Boolean,
    actions: List<DrawerAction>,
    onDismiss: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
) {
    if (!visible || actions.isEmpty()) return
    val firstFocus = remember { FocusRequester() }
    GlassDrawer(onDismiss = onDismiss, title = title, subtitle = subtitle, initialFocusRequester = firstFocus) {
        actions.forEachIndexed { index, action ->
            GlassActionRow(
                label = action.label,
                onClick = {
                    onDismiss()
                    action.onClick()
                },
                focusRequester = if (index == 0) firstFocus else null,
                icon = action.icon,
            )
        }
    }
}
