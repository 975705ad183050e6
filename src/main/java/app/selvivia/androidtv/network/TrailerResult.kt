/*
 * Holds trailer video IDs; a missing video_ids field decodes to an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TrailerResult(
    val video_ids: List<String> = emptyList()
)
