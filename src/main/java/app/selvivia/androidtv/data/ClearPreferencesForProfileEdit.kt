/*
 * Deletes one profile's stored catalog list by removing its key from mutable preferences, so that
 * profile no longer has a saved entry.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

private class ClearPreferencesForProfileEdit(
    private val repository: CatalogPreferenceRepositoryImpl,
    private val profileId: String,
) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences.remove(CatalogPreferenceRepositoryImpl.catalogsKey(profileId))
    }
}
