/*
 * Serializable keyword record with id, name and an optional age defaulting to null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class EnrichedKeyword(
    val id: Int,
    val name: String,
    val age: Int? = null
)
