/*
 * Per-type age bounds for movies and series, plus whether items with no age pass.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class AgeFilter(
    val movie: AgeRange = AgeRange(null, null),
    val series: AgeRange = AgeRange(null, null),
    val includeUnrated: Boolean = true
)
