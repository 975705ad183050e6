/*
 * Wraps a nullable route string, visible only inside this module.
 */
package app.selvivia.androidtv.ui.shell

internal data class SystemScreenEntry(
    val route: String?,
)
