/*
 * Serializable pair of string lists, save and delete; an omitted list decodes as empty.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SavedCollectionSync(val save: List<String> = emptyList(), val delete: List<String> = emptyList())
