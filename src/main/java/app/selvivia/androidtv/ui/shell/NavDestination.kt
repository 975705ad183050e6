/*
 * Holds one navigation target: its route string, icon vector and display label.
 */
package app.selvivia.androidtv.ui.shell

import androidx.compose.ui.graphics.vector.ImageVector

data class NavDestination(
    val route: String,
    val icon: ImageVector,
    val label: String,
)
