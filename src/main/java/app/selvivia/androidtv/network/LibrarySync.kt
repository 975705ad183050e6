/*
 * Carries one batch of library items to upsert and deletions to apply.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class LibrarySync(
    val upsert: List<SyncLibraryItem> = emptyList(),
    val delete: List<DeleteRequest> = emptyList()
)
