package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One selectable option in a picker, with an optional trailing icon and description.
 */
data class PickerOption(
    val id: String,
    val label: String,
    val trailingIcon: ImageVector? = null,
    val description: String? = null,
)
