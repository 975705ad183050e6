/*
 * Resets progress or watched state for one library entry as a suspend function over
 * MutablePreferences, run inside a preferences edit. It decodes the profile's library into a map
 * keyed by imdbId and picks one of four reset modes from clearPlaybackOnly and the entry's type.
 * If the result no longer passes shouldPersist, it calls addToPendingDeletes and drops the entry;
 * otherwise it stores the changed copy. Whenever the entry exists, the whole library is re-encoded
 * under the profile key and the id goes to addToDirtyItems.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem

import kotlinx.serialization.builtins.ListSerializer

internal class ResetProgressEdit(
    private val repository: LibraryRepositoryImpl,
    private val profileId: String,
    private val imdbId: String,
    private val clearPlaybackOnly: Boolean,
    private val now: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val library = repository.decodeLibrary(preferences, profileId).toMutableMap()
        // A missing entry ends the edit before any write, so preferences stay unchanged and
        // nothing is marked dirty.
        val item = library[imdbId] ?: return

        val watchedSnapshot = item.watchedEpisodeIds
        val watchedIdSnapshot = item.watchedIds
        val snapshotType = item.type
        val snapshotVideoId = item.currentVideoId

        val updatedItem = when {
            // Series: clear only the active episode's progress
            clearPlaybackOnly && snapshotType == "series" && snapshotVideoId != null && (watchedIdSnapshot.isNotEmpty() || watchedSnapshot.isNotEmpty()) -> {
                item.copy(
                    duration = 0L,
                    timeOffset = 0L,
                    episodeProgress = item.episodeProgress.toMutableMap().apply { remove(snapshotVideoId) },
                    updatedAt = now
                )
            }
            // Movie: clear only the playback position, keep watched
            clearPlaybackOnly && snapshotType == "movie" -> {
                item.copy(
                    duration = 0L,
                    timeOffset = 0L,
                    updatedAt = now
                )
            }
            // Movie: clear the watched state
            !clearPlaybackOnly && snapshotType == "movie" -> {
                // unwatchedAt moves to now only if the movie was watched, so clearing an already
                // unwatched movie keeps its older timestamp.
                val wasWatched = item.watched
                item.copy(
                    watched = false,
                    updatedAt = now,
                    unwatchedAt = if (wasWatched) now else item.unwatchedAt
                )
            }
            // Otherwise: clear all watched episodes + progress
            else -> {
                // Tombstone all watched IDs with the current time.
                val updatedUnwatchedIds = if (watchedIdSnapshot.isNotEmpty()) {
                    // Map plus keeps right-hand values, so ids already tombstoned get the new
                    // time: unwatchedIds {a=5}, watchedIds [a, b], now 10 gives {a=10, b=10}.
                    val tombstones = watchedIdSnapshot.associateWith { now }
                    item.unwatchedIds + tombstones
                } else {
                    item.unwatchedIds
                }
                val updatedUnwatchedEpisodeIds = if (watchedSnapshot.isNotEmpty()) {
                    val tombstones = watchedSnapshot.associateWith { now }
                    item.unwatchedEpisodeIds + tombstones
                } else {
                    item.unwatchedEpisodeIds
                }
                // This branch also takes series without clearPlaybackOnly and any type other than
                // "series" or "movie"; timeOffset is not among the fields it resets.
                item.copy(
                    lastStreamIndex = null,
                    duration = 0L,
                    episodeProgress = emptyMap(),
                    currentVideoId = null,
                    watchedIds = emptyList(),
                    unwatchedIds = updatedUnwatchedIds,
                    watchedEpisodeIds = emptyList(),
                    unwatchedEpisodeIds = updatedUnwatchedEpisodeIds,
                    watched = false,
                    updatedAt = now,
                    lastWatchedAt = 0L,
                    currentEpisodeId = null
                )
            }
        }

        // Re-check persistence: item may no longer qualify
        if (updatedItem.shouldPersist()) {
            library[imdbId] = updatedItem
        } else {
            // addToPendingDeletes is given the same now as updatedAt before the entry leaves the
            // map.
            repository.addToPendingDeletes(preferences, profileId, imdbId, now)
            library.remove(imdbId)
        }

        // The full list is rewritten, not just this entry, so the stored JSON always mirrors the
        // map after the branch above.
        preferences[repository.libraryKey(profileId)] = repository.json.encodeToString(
            ListSerializer(LibraryItem.serializer()),
            library.values.toList()
        )
        repository.addToDirtyItems(preferences, profileId, imdbId)
    }
}
