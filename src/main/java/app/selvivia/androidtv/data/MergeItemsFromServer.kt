/*
 * Merges a list of items from the server into one profile's stored library inside a single
 * preferences edit. invoke decodes the library map and the pending-delete map, then walks the
 * server items in order and applies a per-item rule: skip anything queued for deletion, otherwise
 * choose between the local and server copy by updatedAt. Items whose merged value should not
 * persist are dropped locally and queued as pending deletes. The library is then written back as a
 * JSON list, the pending-delete map is written only if it changed, and counts are logged.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.utils.AppLog

import kotlinx.serialization.encodeToString

/**
 * Merge server items into local library.
 * Skips items in the pending-delete set to prevent re-adding locally deleted items.
 */
internal class MergeItemsFromServer(
    private val impl: LibraryRepositoryImpl,
    private val profileId: String,
    private val items: List<LibraryItem>
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = impl.decodeLibrary(prefs, profileId).toMutableMap()
        val before = current.toMap()
        val pendingDeletes = impl.decodePendingDeletes(prefs, profileId).toMutableMap()
        val offsetMs = prefs[impl.clockOffsetKey] ?: 0L
        // The timestamp is whole seconds since the epoch plus the stored clock offset, or 0 when
        // no offset is stored; it becomes the queue time for new pending deletes.
        val now = (System.currentTimeMillis() / 1000) + offsetMs
        var skippedPendingDelete = 0
        var mergedCount = 0
        var pendingChanged = false
        for (serverItem in items) {
            val localId = serverItem.imdbId
            if (pendingDeletes.containsKey(localId)) {
                // Never re-add items that are queued for server deletion
                skippedPendingDelete++
                continue
            }
            val existing = current[localId]
            // The local copy is kept only when its updatedAt is strictly newer; on a tie the
            // server item wins. For example, local 200 against server 150 keeps local, while 200
            // against 200 takes the server item.
            val merged = if (existing != null && existing.updatedAt > serverItem.updatedAt) {
                // Local is newer — keep local data but adopt server timestamps for new states
                val localLibrary = existing.inLibraryAt
                val serverLibrary = serverItem.inLibraryAt
                val localWatchlist = existing.inWatchlistAt
                val serverWatchlist = serverItem.inWatchlistAt
                // A server state is adopted only where the local value is 0 and the server value
                // is positive. For example, local inLibraryAt 0 with server 1700 becomes 1700, but
                // a local 1500 stays 1500 whatever the server sends.
                val adoptLibrary = localLibrary == 0L && serverLibrary > 0L
                val adoptWatchlist = localWatchlist == 0L && serverWatchlist > 0L
                if (adoptLibrary || adoptWatchlist) {
                    existing.copy(
                        inLibraryAt = if (adoptLibrary) serverLibrary else localLibrary,
                        inWatchlistAt = if (adoptWatchlist) serverWatchlist else localWatchlist
                    )
                } else {
                    existing
                }
            } else {
                serverItem
            }
            // Whether the merged item is kept depends on shouldPersist; a kept item also cancels
            // any pending delete under its id.
            if (merged.shouldPersist()) {
                current[localId] = merged
                // Item persists → remove from pending deletes
                if (pendingDeletes.remove(localId) != null) pendingChanged = true
            } else {
                // Item should not persist → queue as pending delete and remove locally
                if (current.containsKey(localId)) {
                    pendingDeletes[localId] = now
                    pendingChanged = true
                }
                current.remove(localId)
            }
            // This counts every item that was not skipped, including ones that ended up removed.
            mergedCount++
        }
        val addedKeys = current.keys - before.keys
        val removedKeys = before.keys - current.keys
        // This counts ids present both before and after whose values differ; since LibraryItem
        // supports copy, equality is structural.
        val changedKeys = current.entries.count { (key, item) ->
            val oldItem = before[key]
            oldItem != null && oldItem != item
        }
        val dataChanged = changedKeys > 0 || addedKeys.isNotEmpty() || removedKeys.isNotEmpty()
        AppLog.w(
            "LibraryRepo",
            "mergeItemsFromServer: dataChanged=$dataChanged, changed=$changedKeys, added=${addedKeys.size}, removed=${removedKeys.size}"
        )
        // The library is rewritten on every call, even when dataChanged is false.
        prefs[LibraryRepositoryImpl.libraryKey(profileId)] = impl.json.encodeToString<List<LibraryItem>>(current.values.toList())
        if (pendingChanged) {
            // An emptied pending-delete map removes its key rather than storing an empty JSON
            // object.
            if (pendingDeletes.isEmpty()) {
                prefs.remove(LibraryRepositoryImpl.pendingDeletesKey(profileId))
            } else {
                prefs[LibraryRepositoryImpl.pendingDeletesKey(profileId)] = impl.json.encodeToString<Map<String, Long>>(pendingDeletes)
            }
        }
        AppLog.w("LibraryRepo", "mergeItemsFromServer: merged=$mergedCount, skippedPendingDelete=$skippedPendingDelete, total=${current.size}")
    }
}
