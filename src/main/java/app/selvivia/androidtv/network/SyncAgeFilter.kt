/*
 * Serializable age filter: the movie and series ranges default to SyncAgeRange(null, null), and
 * includeUnrated defaults to true.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncAgeFilter(
    val movie: SyncAgeRange = SyncAgeRange(null, null),
    val series: SyncAgeRange = SyncAgeRange(null, null),
    val includeUnrated: Boolean = true,
)
