/*
 * Serializable record for one discover entry; a missing derivedAge decodes as null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class HubDiscoverItem(
    val imdbId: String,
    val type: String,
    val derivedAge: Int? = null,
)
