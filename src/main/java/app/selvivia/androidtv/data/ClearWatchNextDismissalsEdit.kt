/*
 * Edits the stored Watch Next dismissal map inside a preferences edit, dropping the given ids and
 * re-saving the rest as a JSON map of id to Long, or deleting the key once the map is empty.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Remove specific imdbIds from the dismissal map. */
internal suspend fun LibraryRepositoryImpl.clearWatchNextDismissalsEdit(
    preferences: MutablePreferences,
    imdbIds: Collection<String>
) {
    val current = decodeWatchNextDismissals(preferences).toMutableMap()
    // removeAll is true only when at least one key was present, so ids that match nothing leave
    // the stored value untouched.
    if (current.keys.removeAll(imdbIds.toSet())) {
        if (current.isEmpty()) {
            preferences.remove(watchNextDismissalsKey)
        } else {
            preferences[watchNextDismissalsKey] =
                json.encodeToString(
                    MapSerializer(String.Companion.serializer(), Long.Companion.serializer()),
                    current
                )
        }
    }
}
