/*
 * Removes one manifest's catalog preferences from a profile's stored list: it decodes the list
 * through the repository, drops the matching entries and writes the rest back as JSON.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.CatalogPreference
import kotlinx.serialization.builtins.ListSerializer

private class DeletePreferencesForManifestEdit(
    private val repository: CatalogPreferenceRepositoryImpl,
    private val profileId: String,
    private val manifestId: String,
) {
    operator fun invoke(preferences: MutablePreferences) {
        val current = repository.decodePreferences(preferences, profileId).toMutableMap()
        // Drop every stored catalog entry that belongs to the given manifest
        current.keys.filter { key ->
            current[key]?.manifestId == manifestId
        }.forEach(current::remove)
        // The key is rewritten even when nothing matched; three entries with two from this
        // manifest leave a one-element list.
        preferences[CatalogPreferenceRepositoryImpl.catalogsKey(profileId)] = repository.json.encodeToString(
            ListSerializer(CatalogPreference.serializer()),
            current.values.toList(),
        )
    }
}
