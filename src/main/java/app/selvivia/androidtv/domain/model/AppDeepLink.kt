/*
 * Deep-link targets: a profile by id, or content by type and id with an optional video id.
 */
package app.selvivia.androidtv.domain.model

sealed interface AppDeepLink {
    data class ProfileScoped(val profileId: String) : AppDeepLink
    data class PublicContent(val type: String, val id: String, val videoId: String?) : AppDeepLink
}
