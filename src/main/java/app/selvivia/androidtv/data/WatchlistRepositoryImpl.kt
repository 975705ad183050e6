/*
 * Keeps each profile's watchlists as a JSON list under a key that ends in the profile id, plus a
 * JSON map from deleted list ids to deletion times under a second key per profile. Local mutations
 * resolve the active profile, then pass an edit action object to dataStore.edit. Mdblist and Trakt
 * lists are first created over HTTP, and they are stored only after the backend returns an id.
 * watchlists follows the active profile id and reads that profile's stored lists. Deletions record
 * a server-adjusted time that syncToBackend sends, and clearPendingDeletes is called on its own to
 * drop them.
 */
package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.BackendHttpClientSafeApiCall
import app.selvivia.androidtv.network.CreateMdblistListResponse
import app.selvivia.androidtv.network.CreateTraktListResponse
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * A corrupted file is replaced by empty preferences, so every profile then reads as having no
 * lists and no pending deletes.
 */
private val Context.watchlistDataStore by preferencesDataStore(
 name = "watchlists",
 corruptionHandler = ReplaceFileCorruptionHandler {
emptyPreferences()
 }
)

/**
 * Per-profile watchlists in the "watchlists" DataStore, with the ids of deleted lists kept until
 * the backend has accepted the deletion.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class WatchlistRepositoryImpl(
    private val context: Context,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val libraryRepository: LibraryRepositoryImpl,
    val httpClient: BackendHttpClient,
    applicationScope: CoroutineScope,
) {
    private val dataStore get() = context.watchlistDataStore
    // ignoreUnknownKeys lets stored lists with fields Watchlist does not declare still decode
    // instead of falling back to empty.
    val json = Json { ignoreUnknownKeys = true }

    // transformLatest cancels the previous profile's watchlist observation when the profile
    // changes. distinctUntilChanged drops repeated lists. WhileSubscribed(2.seconds) keeps the
    // upstream alive for 2 s after the last subscriber leaves, so a quick resubscribe reuses it.
    // replay = 1 hands new subscribers the latest list.
    val watchlists: SharedFlow<List<Watchlist>> = userSettingsRepository.activeProfileId
        .transformLatest { profileId ->
            emitAll(observeWatchlists(profileId ?: ""))
        }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)
        .shareIn(applicationScope, SharingStarted.WhileSubscribed(2.seconds), replay = 1)

    // Emits on any change to the store, including other profiles' keys; watchlists applies
    // distinctUntilChanged on top.
    fun observeWatchlists(profileId: String): Flow<List<Watchlist>> =
        dataStore.data.map { decodeWatchlists(it, profileId) }

    // A missing key and malformed JSON both give an empty list.
    fun decodeWatchlists(prefs: Preferences, profileId: String): List<Watchlist> {
        val raw = prefs[watchlistsKey(profileId)] ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(Watchlist.serializer()), raw) }.getOrDefault(emptyList())
    }

    // Maps each deleted list id to the time passed in by deleteWatchlist; a missing or malformed
    // value gives an empty map.
    fun decodePendingDeletes(prefs: Preferences, profileId: String): Map<String, Long> {
        val raw = prefs[pendingDeletesKey(profileId)] ?: return emptyMap()
        return runCatching { json.decodeFromString(MapSerializer(String.serializer(), Long.serializer()), raw) }
            .getOrDefault(emptyMap())
    }

    // Uses the fallback to the first stored profile, so this is null only when no profiles exist.
    private suspend fun activeProfile(): Profile? = userSettingsRepository.activeProfile.first()

    // One-shot snapshot for a given profile, independent of which profile is active.
    suspend fun getAllWatchlistsForProfile(profileId: String): List<Watchlist> = decodeWatchlists(dataStore.data.first(), profileId)

    suspend fun getPendingDeletes(profileId: String): Map<String, Long> = decodePendingDeletes(dataStore.data.first(), profileId)

    suspend fun createWatchlist(name: String): Watchlist {
        // Seconds since the epoch; for example, 1_700_000_000_123 ms becomes 1_700_000_000.
        val now = System.currentTimeMillis() / 1000
        val watchlist = Watchlist(UUID.randomUUID().toString(), name, now, now)
        // With no profile the new list is returned but never stored.
        val profileId = activeProfile()?.id ?: return watchlist
        dataStore.edit(CreateWatchlistLambda(this, profileId, watchlist))
        return watchlist
    }

    suspend fun createWatchlistForProfile(profileId: String, watchlist: Watchlist) {
        dataStore.edit(CreateWatchlistForProfileLambda(this, profileId, watchlist))
    }

    // Error codes are "no_profile", "no_token", "http_<code>" for an HTTP error, and "network" for
    // any other failed result; for example, a 503 reply gives "http_503".
    suspend fun createMdblistWatchlist(name: String): CreateMdblistListResult {
        val profile = activeProfile() ?: return CreateMdblistListResult.Error("no_profile")
        val token = userSettingsRepository.deviceToken.first() ?: return CreateMdblistListResult.Error("no_token")
        val result = BackendHttpClientSafeApiCall(httpClient, httpClient, name, profile.profileKey, token).createMdblistList()
        val response = (result as? ApiResult.Success<*>)?.data as? CreateMdblistListResponse
            ?: return CreateMdblistListResult.Error(if (result is ApiResult.HttpError) "http_${result.code}" else "network")
        // A reply with success false or without an id is a failure; only the "limit_exceeded"
        // error is reported as LimitExceeded, with the backend's limit.
        if (!response.success || response.watchlistId == null) {
            return if (response.error == "limit_exceeded") CreateMdblistListResult.LimitExceeded(response.limit)
            else CreateMdblistListResult.Error(response.error ?: "unknown")
        }
        val now = System.currentTimeMillis() / 1000
        // The local entry uses the backend's id, and its name when given, so later syncs refer to
        // the same list.
        val watchlist = Watchlist(response.watchlistId, response.name ?: name, now, now)
        dataStore.edit(CreateMdblistWatchlistLambda(this, profile.id, watchlist))
        return CreateMdblistListResult.Success(watchlist)
    }

    // Unlike the Mdblist path, errors here are readable messages; a network error passes its own
    // message, and any other failure gives "Request failed".
    suspend fun createTraktWatchlist(name: String): CreateTraktListResult {
        val profile = activeProfile() ?: return CreateTraktListResult.Error("No active profile")
        val token = userSettingsRepository.deviceToken.first() ?: return CreateTraktListResult.Error("No device token")
        val result = BackendHttpClientSafeApiCall(httpClient, httpClient, name, profile.profileKey, token).createTraktList()
        val response = (result as? ApiResult.Success<*>)?.data as? CreateTraktListResponse
            ?: return CreateTraktListResult.Error(if (result is ApiResult.NetworkError) result.message else "Request failed")
        if (!response.success || response.watchlistId == null) {
            // The limit result also carries the backend's isVip flag.
            return if (response.error == "limit_exceeded") CreateTraktListResult.LimitExceeded(response.limit, response.isVip)
            else CreateTraktListResult.Error(response.error ?: "Unknown error")
        }
        val now = System.currentTimeMillis() / 1000
        val watchlist = Watchlist(response.watchlistId, response.name ?: name, now, now)
        dataStore.edit(CreateTraktWatchlistLambda(this, profile.id, watchlist))
        return CreateTraktListResult.Success(watchlist)
    }

    suspend fun renameWatchlist(id: String, newName: String) {
        // Quietly does nothing when there is no profile.
        val profileId = activeProfile()?.id ?: return
        dataStore.edit(RenameWatchlistAction(this, profileId, newName, id))
    }

    suspend fun updateSortOrder(id: String, sortOrder: String) {
        val profileId = activeProfile()?.id ?: return
        dataStore.edit(UpdateSortOrderAction(this, profileId, sortOrder, id))
    }

    suspend fun updateLastAddedAt(id: String, timestamp: Long) {
        val profileId = activeProfile()?.id ?: return
        dataStore.edit(UpdateLastAddedAtAction(timestamp, this, profileId, id))
    }

    /** Deletes the list locally and keeps its id as a pending delete for the next sync. */
    suspend fun deleteWatchlist(id: String) {
        val profileId = activeProfile()?.id ?: return
        // The deletion time comes from libraryRepository.serverAdjustedNow instead of the device
        // clock.
        dataStore.edit(DeleteWatchlistLambda(libraryRepository.serverAdjustedNow(), this, profileId, id))
    }

    suspend fun replaceAllWatchlists(profileId: String, watchlists: List<Watchlist>) {
        dataStore.edit(ReplaceAllWatchlistsAction(this, profileId, watchlists))
    }

    suspend fun clearPendingDeletes(profileId: String) {
        dataStore.edit(ClearPendingDeletesLambda(this, profileId))
    }

    /** Sends the profile's watchlists and pending deletes to the backend. */
    suspend fun syncToBackend(profile: Profile, token: String) = coroutineScope {
        // Pending deletes are read before the action runs, and coroutineScope makes this call wait
        // until every child coroutine the action starts has finished.
        SyncToBackendAction(this@WatchlistRepositoryImpl, profile, getPendingDeletes(profile.id), token)(this)
    }

    companion object {
        /**
         * An empty profile id, which watchlists uses when no id is stored, gives the key
         * "watchlists_".
         */
        fun watchlistsKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("watchlists_$profileId")
        fun pendingDeletesKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("pending_deletes_$profileId")
    }
}
