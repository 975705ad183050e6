package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Fields absent from serialized input take the defaults below.
 */
@Serializable
data class SidebarScreen(
    val id: Int,               // Server ID: positive, Builtin: negative
    val name: String,
    val icon: String? = null,  // Icon key (e.g., "home", "star")
    val viewType: String = "",
    val systemKey: String? = null,
    val position: Int = 0,
    val visible: Boolean = true,
    // Explicit row override (catalog ids); null means the screen's default rows.
    val rowCatalogIds: List<Int>? = null,

    val hubId: Int? = null,
    val hubType: String? = null,

    val isShared: Boolean = false,
    val attributedTo: String? = null
) {
    /**
     * Positional shorthand with position second, used by the built-in list; the screen stays
     * visible and unshared, with no row override or hub.
     */
    constructor(
        id: Int,
        position: Int,
        name: String,
        icon: String?,
        viewType: String,
        systemKey: String?,
    ) : this(id, name, icon, viewType, systemKey, position, true, null, null, null, false, null)
}
