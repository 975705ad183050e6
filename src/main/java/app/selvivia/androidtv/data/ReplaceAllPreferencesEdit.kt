/*
 * Overwrites a profile's whole stored catalog list with the given list as JSON.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.CatalogPreference
import kotlinx.serialization.builtins.ListSerializer

private class ReplaceAllPreferencesEdit(
    private val repository: CatalogPreferenceRepositoryImpl,
    private val profileId: String,
    private val newPreferences: List<CatalogPreference>,
) {
    operator fun invoke(preferences: MutablePreferences) {
        // Earlier entries are discarded, not merged; an empty list stores an empty array instead
        // of removing the key.
        preferences[CatalogPreferenceRepositoryImpl.catalogsKey(profileId)] = repository.json.encodeToString(
            ListSerializer(CatalogPreference.serializer()),
            newPreferences,
        )
    }
}
