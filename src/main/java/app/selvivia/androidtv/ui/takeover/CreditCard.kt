/*
 * Holds one credit: a required name plus optional person id, role, episode count and profile path.
 */
package app.selvivia.androidtv.ui.takeover

data class CreditCard(
    val personId: Int?,
    val name: String,
    val role: String?,
    val episodeCount: Int?,
    val profilePath: String?,
)
