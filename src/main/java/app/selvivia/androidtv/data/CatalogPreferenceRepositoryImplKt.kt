/*
 * Gives Context a preferences DataStore saved under the name catalog_preferences.
 */
package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private val Context.catalogPreferenceDataStore by preferencesDataStore(name = "catalog_preferences")
