/*
 * Carries genre and language filter choices; absent keys decode as empty lists.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ContentFilterOptions(
    val genres: List<String> = emptyList(),
    val languages: List<String> = emptyList(),
)
