/*
 * Sets one key's entry in the Watch Next dismissal map to the given time, replacing any earlier
 * value, and writes the whole map back as JSON within the caller's preferences edit.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import kotlinx.serialization.encodeToString

/** Record a Watch Next dismissal timestamp under the given key. */
internal class RecordWatchNextDismissal(
    private val impl: LibraryRepositoryImpl,
    private val key: String,
    private val dismissedAt: Long
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val map = impl.decodeWatchNextDismissals(prefs).toMutableMap()
        map[key] = dismissedAt
        // This map sits under a single key with no profileId, unlike the per-profile stores used
        // alongside it.
        prefs[impl.watchNextDismissalsKey] = impl.json.encodeToString<Map<String, Long>>(map)
    }
}
