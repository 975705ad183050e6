/*
 * Removes one item from a profile's stored library list and, if it was present, records its id
 * with the given time as a pending delete before re-saving the list as JSON.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem

import kotlinx.serialization.builtins.ListSerializer

internal suspend fun LibraryRepositoryImpl.deleteItemEdit(
    preferences: MutablePreferences,
    profileId: String,
    imdbId: String,
    now: Long
) {
    val current = decodeLibrary(preferences, profileId).toMutableMap()
    // Only queue for deletion when we actually have the item to delete.
    if (imdbId in current) addToPendingDeletes(preferences, profileId, imdbId, now)
    current.remove(imdbId)
    // The list is rewritten even when the id was absent, re-encoding the unchanged items.
    preferences[libraryKey(profileId)] = json.encodeToString(
        ListSerializer(LibraryItem.Companion.serializer()),
        current.values.toList()
    )
}
