/*
 * Turns a list of drawer actions into rows of a glass drawer. The first row gets a focus requester
 * that the drawer uses as its initial focus. Each row's click is wrapped so the menu closes after
 * the action has run, and a row whose action has a section title gets a header above it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * Long-press menu: a glass drawer titled [title] / [subtitle] listing [actions]. Choosing a row
 * runs its action, then closes the menu through [onDismiss].
 */
@Composable
fun ContextMenu(
    visible: Boolean,
    actions: List<DrawerAction>,
    onDismiss: () -> Unit,
    title: String? = null,
    subtitle: String? = null,
) {
    if (!visible) return
    // The requester is passed as the drawer's initial focus only when at least one row exists,
    // since with no actions no row would attach it.
    val firstRow = remember { FocusRequester() }
    GlassDrawer(
        onDismiss = onDismiss,
        title = title,
        subtitle = subtitle,
        initialFocusRequester = if (actions.isNotEmpty()) firstRow else null,
    ) {
        actions.forEachIndexed { index, action ->
            action.sectionTitle?.let { GlassSectionHeader(it) }
            GlassActionRow(
                label = action.label,
                onClick = {
                    action.onClick()
                    onDismiss()
                },
                focusRequester = if (index == 0) firstRow else null,
                icon = action.icon,
                trailingArrow = action.opensListPicker,
            )
        }
    }
}
