/*
 * Keeps library watch state in a Preferences DataStore, storing each profile's data as JSON
 * strings under keys built from the profile id. Every read decodes the current snapshot again, and
 * a missing or malformed value decodes as empty. The items flow follows the active profile by
 * switching DataStore subscriptions through flatMapLatest. Writes go through dataStore.edit, so
 * each mutation runs as one DataStore transaction. The public helpers that take MutablePreferences
 * are meant to be called inside such an edit block, where they do a read-modify-write on the same
 * snapshot.
 */
package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.selvivia.androidtv.domain.model.LibraryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlin.jvm.internal.Ref
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * A corrupt file is replaced by empty preferences, which drops the library, pending deletes, dirty
 * sets, dismissals and clock offset for every profile.
 */
private val Context.libraryDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "library",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/**
 * Tells whether this item holds watched state that previous lacks. A null previous counts as
 * having nothing watched.
 */
internal fun LibraryItem.hasNewWatchedState(previous: LibraryItem?): Boolean {
    // Series compare their id collections. For example, previous episodes [e1] against current
    // [e1, e2] returns true. Removing ids never returns true.
    if (type == "series") {
        val previousSeasons = previous?.watchedIds.orEmpty()
        val previousEpisodes = previous?.watchedEpisodeIds.orEmpty()
        return watchedIds.any { it !in previousSeasons } ||
            watchedEpisodeIds.any { it !in previousEpisodes }
    }
    // For any other type, this is true only on the change from not watched to watched.
    return watched && previous?.watched != true
}

/**
 * Per-profile library (watch state) store in the "library" DataStore: the items, a pending-delete
 * map and a dirty set per profile, the Watch Next dismissals and the server clock offset.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class LibraryRepositoryImpl(
    private val context: Context,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    applicationScope: CoroutineScope,
) {
    private val dataStore get() = context.libraryDataStore
    /**
     * Unknown keys are ignored, so stored items that carry extra fields still decode.
     */
    val json = Json { ignoreUnknownKeys = true }

    val watchNextDismissalsKey = stringPreferencesKey("watch_next_dismissals")
    val clockOffsetKey = longPreferencesKey("server_clock_offset")

    /** The active profile's items keyed by imdbId. */
    val items: StateFlow<Map<String, LibraryItem>> = userSettingsRepository.activeProfile
        .flatMapLatest { profile ->
            if (profile == null) flowOf(emptyMap()) else dataStore.data.map { decodeLibrary(it, profile.id) }
        }
        .distinctUntilChanged()
        .stateIn(applicationScope, SharingStarted.Eagerly, emptyMap())

    /** Every profile's items, keyed by profile id. */
    val allProfilesItems: Flow<Map<String, Map<String, LibraryItem>>> = dataStore.data.map { prefs ->
        prefs.asMap().keys.map { it.name }.filter { it.startsWith(LIBRARY_PREFIX) }
            .associate { name -> name.removePrefix(LIBRARY_PREFIX).let { id -> id to decodeLibrary(prefs, id) } }
    }

    /**
     * Instance wrappers around the companion key builders.
     */
    fun libraryKey(profileId: String) = Companion.libraryKey(profileId)
    fun pendingDeletesKey(profileId: String) = Companion.pendingDeletesKey(profileId)

    /**
     * Returns an empty map if the key is absent or the JSON fails to decode. Items sharing an
     * imdbId collapse to the last one in the list.
     */
    fun decodeLibrary(prefs: Preferences, profileId: String): Map<String, LibraryItem> {
        val raw = prefs[libraryKey(profileId)] ?: return emptyMap()
        return runCatching { json.decodeFromString(ListSerializer(LibraryItem.serializer()), raw) }
            .getOrDefault(emptyList())
            .associateBy { it.imdbId }
    }

    fun decodePendingDeletes(prefs: Preferences, profileId: String): Map<String, Long> =
        decodeLongMap(prefs[pendingDeletesKey(profileId)])

    /**
     * Dismissals are stored once, not per profile.
     */
    fun decodeWatchNextDismissals(prefs: Preferences): Map<String, Long> = decodeLongMap(prefs[watchNextDismissalsKey])

    /**
     * A missing key or a decode failure yields an empty set.
     */
    fun decodeDirtyItems(prefs: Preferences, profileId: String): Set<String> {
        val raw = prefs[dirtyItemsKey(profileId)] ?: return emptySet()
        return runCatching { json.decodeFromString(SetSerializer(String.serializer()), raw) }.getOrDefault(emptySet())
    }

    /**
     * Shared decoder for the String to Long maps. Any decode failure yields an empty map.
     */
    private fun decodeLongMap(raw: String?): Map<String, Long> {
        if (raw == null) return emptyMap()
        return runCatching { json.decodeFromString(MapSerializer(String.serializer(), Long.serializer()), raw) }
            .getOrDefault(emptyMap())
    }

    /**
     * Adding an id that is already pending replaces its timestamp with now.
     */
    fun addToPendingDeletes(prefs: MutablePreferences, profileId: String, imdbId: String, now: Long) {
        val pending = decodePendingDeletes(prefs, profileId) + (imdbId to now)
        prefs[pendingDeletesKey(profileId)] = json.encodeToString(MapSerializer(String.serializer(), Long.serializer()), pending)
    }

    /**
     * When the last entry goes, the key is removed instead of written as an empty map. An absent
     * key already decodes as empty.
     */
    fun removeFromPendingDeletes(prefs: MutablePreferences, profileId: String, imdbId: String) {
        val pending = decodePendingDeletes(prefs, profileId)
        if (imdbId !in pending) return
        val rest = pending - imdbId
        if (rest.isEmpty()) {
            prefs.remove(pendingDeletesKey(profileId))
        } else {
            prefs[pendingDeletesKey(profileId)] = json.encodeToString(MapSerializer(String.serializer(), Long.serializer()), rest)
        }
    }

    /**
     * Encoded as a set, so marking the same id twice stores it only once.
     */
    fun addToDirtyItems(prefs: MutablePreferences, profileId: String, imdbId: String) {
        prefs[dirtyItemsKey(profileId)] = json.encodeToString(SetSerializer(String.serializer()), decodeDirtyItems(prefs, profileId) + imdbId)
    }

    /**
     * Takes the current value of the active profile, so a later profile switch does not affect an
     * operation already running.
     */
    private suspend fun activeProfileId(): String? = userSettingsRepository.activeProfile.first()?.id

    /** Epoch seconds corrected by the offset last reported by the server. */
    suspend fun serverAdjustedNow(): Long =
        System.currentTimeMillis() / 1000 + (dataStore.data.first()[clockOffsetKey] ?: 0L)

    /**
     * The offset is added to local epoch seconds by serverAdjustedNow. For example, an offset of
     * 30 makes local time 1,000 read as 1,030.
     */
    suspend fun updateClockOffset(offset: Long) {
        dataStore.edit(UpdateClockOffsetEdit(this, offset))
    }

    /**
     * Returns null when no profile is active, as well as when the item is missing.
     */
    suspend fun getItem(imdbId: String): LibraryItem? {
        val profileId = activeProfileId() ?: return null
        return decodeLibrary(dataStore.data.first(), profileId)[imdbId]
    }

    /**
     * When no profile is active, the elvis return exits before getAllItemsForProfile is called.
     */
    suspend fun getAllItems(): List<LibraryItem> = getAllItemsForProfile(activeProfileId() ?: return emptyList())

    suspend fun getAllItemsForProfile(profileId: String): List<LibraryItem> =
        decodeLibrary(dataStore.data.first(), profileId).values.toList()

    /**
     * Filters the active profile's items. Without an active profile the result is empty.
     */
    suspend fun getItemsInWatchlist(watchlistId: String): List<LibraryItem> = getAllItems().filter { it.watchlistId == watchlistId }

    suspend fun getDirtyItems(profileId: String): Set<String> = decodeDirtyItems(dataStore.data.first(), profileId)

    suspend fun getPendingDeletes(profileId: String): Map<String, Long> = decodePendingDeletes(dataStore.data.first(), profileId)

    suspend fun getWatchNextDismissals(): Map<String, Long> = decodeWatchNextDismissals(dataStore.data.first())

    /** Stores [item] for the active profile stamped with the server-adjusted time and marks it dirty. */
    suspend fun upsertItem(item: LibraryItem) {
        // With no active profile, the call does nothing.
        val profileId = activeProfileId() ?: return
        // The time is taken before the edit starts, so the stamp reflects the call time rather
        // than the time the edit runs.
        val now = serverAdjustedNow()
        // The copy stamped with the server-adjusted time is wrapped in a mutable holder and passed
        // along with the original item and the same time.
        val stamped = Ref.ObjectRef<LibraryItem>().apply { element = item.copy(updatedAt = now) }
        dataStore.edit(UpsertItemEdit(this, profileId, stamped, item, now))
    }

    /**
     * Unlike upsertItem, this takes an explicit profile id and applies no local timestamp here.
     */
    suspend fun upsertItemFromServer(profileId: String, item: LibraryItem) {
        dataStore.edit(UpsertItemFromServerEdit(this, profileId, item))
    }

    suspend fun mergeItemsFromServer(profileId: String, items: List<LibraryItem>) {
        dataStore.edit { MergeItemsFromServer(this, profileId, items)(it) }
    }

    /**
     * Works on the active profile only and does nothing when none is active.
     */
    suspend fun deleteItem(imdbId: String) {
        val profileId = activeProfileId() ?: return
        // The server-adjusted time is passed into the edit, just as upsertItem does.
        val now = serverAdjustedNow()
        dataStore.edit { deleteItemEdit(it, profileId, imdbId, now) }
    }

    suspend fun resetProgress(imdbId: String, clearPlaybackOnly: Boolean) {
        val profileId = activeProfileId() ?: return
        val now = serverAdjustedNow()
        dataStore.edit(ResetProgressEdit(this, profileId, imdbId, clearPlaybackOnly, now))
    }

    /**
     * These local removals take an explicit profile id instead of reading the active profile.
     */
    suspend fun removeItemLocally(profileId: String, imdbId: String) {
        dataStore.edit { RemoveItemLocally(this, profileId, imdbId)(it) }
    }

    suspend fun removeItemsLocally(profileId: String, imdbIds: Set<String>) {
        dataStore.edit { RemoveItemsLocally(this, profileId, imdbIds)(it) }
    }

    suspend fun removeDirtyItems(profileId: String, ids: Set<String>) {
        dataStore.edit { RemoveDirtyItems(this, profileId, ids)(it) }
    }

    suspend fun clearPendingDelete(profileId: String, imdbId: String) {
        dataStore.edit { clearPendingDeleteEdit(it, profileId, imdbId) }
    }

    suspend fun clearPendingDeletes(profileId: String) {
        dataStore.edit { clearPendingDeletesEdit(it, profileId) }
    }

    /**
     * The dismissal time is supplied by the caller, not taken from serverAdjustedNow.
     */
    suspend fun recordWatchNextDismissal(key: String, dismissedAt: Long) {
        dataStore.edit { RecordWatchNextDismissal(this, key, dismissedAt)(it) }
    }

    suspend fun clearWatchNextDismissals(imdbIds: Collection<String>) {
        dataStore.edit { clearWatchNextDismissalsEdit(it, imdbIds) }
    }

    /**
     * allProfilesItems finds profiles by scanning for LIBRARY_PREFIX. For example, the key
     * library_p1 yields profile p1, while pending_deletes_p1 and dirty_items_p1 do not match.
     */
    companion object {
        private const val LIBRARY_PREFIX = "library_"
        /**
         * Changing any of these key formats orphans data already stored under the old names.
         */
        fun libraryKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("$LIBRARY_PREFIX$profileId")
        fun pendingDeletesKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("pending_deletes_$profileId")
        fun dirtyItemsKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("dirty_items_$profileId")
    }
}
