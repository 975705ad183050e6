package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.network.ContentFiltersState

/**
 * The profile the wizard is assembling.
 *
 * @property copyAddonsFromProfileId profile to copy addons from, or null.
 * @property filterDefaults the loaded default content filters, null until loaded.
 * @property filters the content filters as currently edited, null until loaded.
 * @property filterWrites the filter changes derived from [filters] and
 *   [filterDefaults] when the profile is created.
 */
data class ProfileDraft(
    val profileKey: String,
    val copyAddonsFromProfileId: String?,
    val name: String,
    val avatarKey: String?,
    val avatarColor: Long?,
    val pin: String?,
    val filterDefaults: ContentFiltersState?,
    val filters: ContentFiltersState?,
    val filterWrites: FilterWrites?,
    val recoveryEmail: String?,
)
