/*
 * A serializable genre filter option with a name and integer ids; if ids is missing, it decodes as
 * an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class FilterGenreOption(
    val name: String,
    val ids: List<Int> = emptyList()
)
