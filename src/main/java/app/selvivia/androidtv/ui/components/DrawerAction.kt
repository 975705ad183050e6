package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** One entry in a drawer's action list. */
data class DrawerAction(
    val label: String,
    val icon: ImageVector?,
    /** Whether selecting this row opens a list picker. */
    val opensListPicker: Boolean = false,
    /** Optional section header shown for this row. */
    val sectionTitle: String? = null,
    val onClick: () -> Unit,
)
