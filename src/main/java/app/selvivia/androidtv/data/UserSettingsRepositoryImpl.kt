package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.userSettingsDataStore by preferencesDataStore(
 name = "user_settings",
 corruptionHandler = ReplaceFileCorruptionHandler {
emptyPreferences()
 }
)
