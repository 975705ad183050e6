/*
 * Exposes the user's watchlists to the UI and turns list and item actions into repository writes,
 * running each action as a coroutine in viewModelScope on the IO dispatcher. Item actions follow
 * one order: write the LibraryItem locally, update the list's last-added time where the action
 * calls for it, then push the item through SyncService. The push happens only when a device token
 * and a non-empty profile key are available. Times are stored in epoch seconds.
 */
package app.selvivia.androidtv.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatchlistViewModel(
    application: Application,
    val userSettingsRepository: UserSettingsRepositoryImpl,
    val libraryRepository: LibraryRepositoryImpl,
    val watchlistRepository: WatchlistRepositoryImpl,
    val syncService: SyncService,
    metaRepository: MetaRepository,
) : AndroidViewModel(application) {

    val watchlists: SharedFlow<List<Watchlist>> = watchlistRepository.watchlists

    /**
     * Pairs each watchlist with its item count. transformLatest cancels any unfinished counting
     * when a new list arrives. Counts run in parallel, and each one that finishes emits the
     * completed pairs so far, in list order. For lists A, B and C where B finishes first, the
     * emissions are [B], then for example [A, B], then [A, B, C].
     */
    val watchlistsWithCounts: Flow<List<Pair<Watchlist, Int>>> = watchlists
        .transformLatest { list ->
            val counts = java.util.Collections.synchronizedList(mutableListOf<Pair<Watchlist, Int>?>())
            coroutineScope {
                list.forEachIndexed { i, _ ->
                    counts.add(null)
                    launch {
                        val wl = list[i]
                        val c = libraryRepository.getItemsInWatchlist(wl.id).size
                        counts[i] = wl to c
                        // filterNotNull drops the slots whose count is still running, and toList
                        // emits a separate snapshot.
                        emit(counts.filterNotNull().toList())
                    }
                }
            }
        }

    fun setSortOrder(watchlistId: String, sortOrder: String) {
        viewModelScope.launch(Dispatchers.IO) {
            watchlistRepository.updateSortOrder(watchlistId, sortOrder)
        }
    }

    /**
     * onComplete is invoked on the IO dispatcher, not on Main.
     */
    fun createWatchlist(name: String, onComplete: ((Watchlist) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val wl = watchlistRepository.createWatchlist(name)
            onComplete?.invoke(wl)
        }
    }

    fun createMdblistWatchlist(name: String, onResult: (CreateMdblistListResult) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = watchlistRepository.createMdblistWatchlist(name)
            // The result is delivered on the Main dispatcher, so the callback can touch UI state.
            withContext(Dispatchers.Main) { onResult(result) }
        }
    }

    fun createTraktWatchlist(name: String, onResult: (CreateTraktListResult) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = watchlistRepository.createTraktWatchlist(name)
            withContext(Dispatchers.Main) { onResult(result) }
        }
    }

    fun renameWatchlist(id: String, newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            watchlistRepository.renameWatchlist(id, newName)
        }
    }

    /** Deletes the list; its id is kept as a pending delete for the next sync. */
    fun deleteWatchlist(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            watchlistRepository.deleteWatchlist(id)
        }
    }

    /**
     * Takes the item off its list and out of the watchlist (inLibrary, which addToWatchlist sets and the details page
     * reads as "in watchlist"), keeping the rest of its library entry.
     */
    fun removeFromWatchlist(imdbId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // If the item is not in the library, nothing is written or pushed.
            val existing = libraryRepository.getItem(imdbId) ?: return@launch
            // inWatchlistAt is reset to 0 along with the list link, and the other library fields
            // stay as they were.
            val updated = existing.copy(inLibrary = false, watchlistId = null, inWatchlistAt = 0)
            libraryRepository.upsertItem(updated)
            val at = userSettingsRepository.deviceToken.first()
            val profileKey = userSettingsRepository.activeProfile.first()?.profileKey
            // The local change stands even when the push is skipped.
            if (profileKey.isNullOrEmpty() || at == null) return@launch
            syncService.pushLibraryItem(profileKey, at, updated)
        }
    }

    fun moveToWatchlist(imdbId: String, newWatchlistId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val existing = libraryRepository.getItem(imdbId) ?: return@launch
            // This is epoch seconds, the same unit that addToWatchlist and addItemsToWatchlist
            // use.
            val now = System.currentTimeMillis() / 1000
            val updated = existing.copy(watchlistId = newWatchlistId, inWatchlistAt = now)
            libraryRepository.upsertItem(updated)
            // The new list's last-added time is bumped, and the old list's time is left unchanged.
            watchlistRepository.updateLastAddedAt(newWatchlistId, now)
            val at = userSettingsRepository.deviceToken.first()
            val profile = userSettingsRepository.activeProfile.first() ?: return@launch
            val profileKey = profile.profileKey
            if (profileKey == null || at == null || profileKey.isEmpty()) return@launch
            syncService.pushLibraryItem(profileKey, at, updated)
        }
    }

    fun addToWatchlist(
        imdbId: String,
        watchlistId: String,
        type: String? = null,
        name: String? = null,
        poster: String? = null,
        derivedAge: Int? = null,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val existing = libraryRepository.getItem(imdbId)
            val now = System.currentTimeMillis() / 1000
            // An existing item is updated in place. A new item can be built only when both type
            // and name were supplied. Otherwise the call logs a warning and writes nothing.
            val updated = when {
                existing != null -> existing.copy(
                    inLibrary = true,
                    inLibraryAt = existing.inLibraryAt.takeIf { it != 0L } ?: now,
                    inWatchlistAt = now,
                    watchlistId = watchlistId,
                )
                type != null && name != null -> app.selvivia.androidtv.domain.model.LibraryItem(
                    imdbId = imdbId,
                    type = type,
                    name = name,
                    poster = poster,
                    inLibrary = true,
                    watchlistId = watchlistId,
                    inLibraryAt = now,
                    inWatchlistAt = now,
                    updatedAt = now,
                    derivedAge = derivedAge,
                )
                else -> {
                    android.util.Log.w("WatchlistVM", "addToWatchlist: no existing item and no metadata provided, aborting")
                    return@launch
                }
            }
            libraryRepository.upsertItem(updated)
            // The list's last-added time is updated only after the item itself has been written.
            watchlistRepository.updateLastAddedAt(watchlistId, now)
            val deviceToken = userSettingsRepository.deviceToken.first()
            val profile = userSettingsRepository.activeProfile.first() ?: return@launch
            val profileKey = profile.profileKey
            if (profileKey == null || deviceToken == null || profileKey.isEmpty()) return@launch
            syncService.pushLibraryItem(profileKey, deviceToken, updated)
        }
    }

    fun addItemsToWatchlist(items: List<app.selvivia.androidtv.domain.model.LibraryItem>, watchlistId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // distinctBy keeps the first item for each imdbId, so later duplicates in the batch
            // are ignored.
            val uniqueItems = items.distinctBy { it.imdbId }
            val now = System.currentTimeMillis() / 1000
            val deviceToken = userSettingsRepository.deviceToken.first()
            val profile = userSettingsRepository.activeProfile.first()
            val profileKey = profile?.profileKey
            uniqueItems.forEachIndexed { index, entry ->
                // Each item gets its own timestamp so the batch keeps its order
                val addedAt = now - index
                // A stored item takes precedence over the passed entry, so its saved fields
                // survive and only the list fields change.
                val existing = libraryRepository.getItem(entry.imdbId) ?: entry
                val updated = existing.copy(
                    inLibrary = true,
                    watchlistId = watchlistId,
                    inLibraryAt = if (existing.inLibraryAt == 0L) addedAt else existing.inLibraryAt,
                    inWatchlistAt = addedAt,
                )
                libraryRepository.upsertItem(updated)
                // Token and profile are read once before the loop, and each item is then pushed on
                // its own.
                if (deviceToken != null && profileKey != null && profileKey.isNotEmpty()) {
                    syncService.pushLibraryItem(profileKey, deviceToken, updated)
                }
            }
            // The list gets now, the first item's time. This runs even for an empty batch.
            watchlistRepository.updateLastAddedAt(watchlistId, now)
        }
    }
}
