package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.ui.SelviViaDeferredAction
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.Request

/**
 * The saved movie collections of the active profile, kept in the "saved_collections" DataStore
 * and replaced with the server's list on every sync.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SavedCollectionRepository(
    private val context: Context,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val backendHttpClient: BackendHttpClient,
) {
    private val json = Json { ignoreUnknownKeys = true }

    // A profile change switches to that profile's list; with no stored id that is the first
    // profile, as in activeProfile.
    val collections: Flow<List<SavedCollection>> = userSettingsRepository.activeProfile.map { it?.id }.distinctUntilChanged()
        .flatMapLatest { profileId ->
            context.savedCollectionDataStore.data.map { prefs ->
                prefs[key(profileId ?: "")]?.let { raw ->
                    runCatching { json.decodeFromString(ListSerializer(SavedCollection.serializer()), raw) }.getOrNull()
                } ?: emptyList()
            }
        }
        .distinctUntilChanged()

    suspend fun replaceAll(profileId: String, list: List<SavedCollection>) {
        context.savedCollectionDataStore.edit {
            it[key(profileId)] = json.encodeToString(ListSerializer(SavedCollection.serializer()), list)
        }
    }

    /** Saves [collection] for the active profile, then PUTs it to the backend (results are only logged). */
    suspend fun save(collection: SavedCollection) {
        edit { list -> list.filter { it.collectionTmdbId != collection.collectionTmdbId } + collection }
        val (profileKey, token) = credentials() ?: return
        when (val result = backendHttpClient.putSavedCollection(profileKey, token, collection.collectionTmdbId)) {
            is ApiResult.Success -> AppLog.w(TAG, "Saved collection " + collection.collectionTmdbId)
            is ApiResult.HttpError -> AppLog.w(TAG, "Save HTTP error: " + result.code)
            is ApiResult.NetworkError -> AppLog.w(TAG, "Save network error: " + result.message)
        }
    }

    /** Removes a saved collection of the active profile, then DELETEs it on the backend. */
    suspend fun remove(collectionTmdbId: Int) {
        edit { list -> list.filter { it.collectionTmdbId != collectionTmdbId } }
        val (profileKey, token) = credentials() ?: return
        val request = SelviViaDeferredAction(collectionTmdbId, profileKey, token)() as Request
        val result = backendHttpClient.safeApiCallNoBody { request }
        if (result !is ApiResult.Success) AppLog.w(TAG, "Remove failed for collection $collectionTmdbId: $result")
    }

    private suspend fun edit(change: (List<SavedCollection>) -> List<SavedCollection>) {
        val profileId = userSettingsRepository.activeProfile.first()?.id ?: return
        replaceAll(profileId, change(collections.first()))
    }

    /** The active profile's key and the device token; null (no request) when either is missing. */
    private suspend fun credentials(): Pair<String, String>? {
        val token = userSettingsRepository.deviceToken.first() ?: return null
        val profileKey = userSettingsRepository.activeProfile.first()?.profileKey?.takeIf { it.isNotEmpty() } ?: return null
        return profileKey to token
    }

    private fun key(profileId: String) = stringPreferencesKey("saved_collections_$profileId")

    private companion object { const val TAG = "SavedCollectionRepo" }
}
