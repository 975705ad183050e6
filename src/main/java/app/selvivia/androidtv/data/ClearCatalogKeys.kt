/*
 * Removes one profile's cached catalog hubs, definitions or screens from a mutable DataStore
 * preferences snapshot, using per-profile keys built by CatalogRepositoryImpl.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removing a key that is not present leaves the preferences unchanged.
 */
internal fun MutablePreferences.clearHubs(repository: CatalogRepositoryImpl, profileId: String) =
    remove(CatalogRepositoryImpl.hubsKey(profileId))

internal fun MutablePreferences.clearDefinitions(repository: CatalogRepositoryImpl, profileId: String) =
    remove(CatalogRepositoryImpl.definitionsKey(profileId))

internal fun MutablePreferences.clearScreens(repository: CatalogRepositoryImpl, profileId: String) =
    remove(CatalogRepositoryImpl.screensKey(profileId))
