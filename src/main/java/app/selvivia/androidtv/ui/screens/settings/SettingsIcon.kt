/*
 * Represents a settings icon as either a Compose vector image or a drawable resource id, letting
 * `when` branch over both kinds.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.graphics.vector.ImageVector
import app.selvivia.androidtv.R

sealed interface SettingsIcon {
    data class Vector(val imageVector: ImageVector) : SettingsIcon
    /**
     * Omitting resId falls back to the trakt_logo_2 drawable.
     */
    data class Drawable(val resId: Int = R.drawable.trakt_logo_2) : SettingsIcon
}
