/*
 * Carries a partial content-filter change; every field defaults to null so only chosen settings
 * are set.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * ContentFiltersState's canEdit, ageFilter and options have no field here.
 */
@Serializable
data class ContentFiltersUpdate(
    val digitalOnly: Boolean? = null,
    val languages: List<String>? = null,
    val excludedGenres: List<String>? = null,
    val hideErotic: Boolean? = null,
)
