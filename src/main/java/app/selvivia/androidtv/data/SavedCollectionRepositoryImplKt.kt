package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Extension to create the DataStore instance.
 */
internal val Context.savedCollectionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "saved_collections",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
