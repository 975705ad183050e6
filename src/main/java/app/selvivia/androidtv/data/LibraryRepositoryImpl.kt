package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.selvivia.androidtv.domain.model.LibraryItem

private val Context.libraryDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "library",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

internal fun LibraryItem.hasNewWatchedState(previous: LibraryItem?): Boolean {
    // Series count only ids added since previous; removed ids never count as new.
    if (type == "series") {
        val previousSeasons = previous?.watchedIds.orEmpty()
        val previousEpisodes = previous?.watchedEpisodeIds.orEmpty()
        return watchedIds.any { it !in previousSeasons } ||
            watchedEpisodeIds.any { it !in previousEpisodes }
    }
    // With no previous item, a watched item counts as new.
    return watched && previous?.watched != true
}
