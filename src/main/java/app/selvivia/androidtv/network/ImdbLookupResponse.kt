/*
 * Reads the JSON key imdb_id into imdbId, which stays null when that key is absent.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImdbLookupResponse(
    @SerialName("imdb_id") val imdbId: String? = null,
)
