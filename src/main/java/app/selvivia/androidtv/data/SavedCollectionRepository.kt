package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.selvivia.androidtv.domain.model.SavedCollection
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The saved movie collections of the active profile, kept in the "saved_collections" DataStore
 * and replaced with the server's list on every sync.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SavedCollectionRepository(
    private val context: Context,
    userSettingsRepository: UserSettingsRepositoryImpl,
) {
    private val json = Json { ignoreUnknownKeys = true }

    // A profile change switches to that profile's list.
    val collections: Flow<List<SavedCollection>> = userSettingsRepository.activeProfileId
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

    private fun key(profileId: String) = stringPreferencesKey("saved_collections_$profileId")
}
