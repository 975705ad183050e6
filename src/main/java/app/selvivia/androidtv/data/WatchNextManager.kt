/*
 * Keeps the launcher's Watch Next row in step with the library. The init block merges library
 * items with the active profile's settings, keeps the Continue Watching items with the highest
 * sort key first, and hands each settled list to publish. publish drops dismissed titles and caps
 * the list. It then deletes the rows whose provider id has a colon and inserts one row per item,
 * built by toWatchNextValues. Each pass rebuilds the row from scratch, so an empty list leaves it
 * empty.
 */
package app.selvivia.androidtv.data

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Publishes the active profile's Continue Watching items to the launcher's Watch Next row. Each
 * program carries "type:imdbId" as its internal provider id (WatchNextBroadcastReceiver reads it
 * back when the user dismisses a tile); dismissed titles are left out until watched again.
 * Constructed for its side effect: it starts observing the library at once.
 */
@OptIn(FlowPreview::class)
class WatchNextManager(
    private val context: Context,
    private val libraryRepository: LibraryRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val cwEnrichmentRepository: CwEnrichmentRepository,
    private val scope: CoroutineScope,
) {
    init {
        scope.launch(Dispatchers.IO) {
            // combine reruns when either flow changes; with no active profile the list is empty,
            // which clears the row on the next publish.
            combine(libraryRepository.items, userSettingsRepository.activeProfile) { items, profile ->
                val settings = profile?.settings ?: return@combine emptyList()
                // Settings hold whole percents, so 5 and 90 become the fractions 0.05 and 0.9.
                items.values
                    .filter { it.isInContinueWatching(settings.inProgressPercent / 100f, settings.watchedPercent / 100f, includeUnreleased = false) }
                    .sortedByDescending { it.cwSortKey }
            }
                .debounce(1_000)
                .onEach { publish(it) }
                .launchIn(this)
        }
    }

    private suspend fun publish(items: List<LibraryItem>) {
        val dismissals = libraryRepository.getWatchNextDismissals()
        // A dismissal hides an item only while its stored key is not below the item's cwSortKey;
        // dismissed at 1000, an item whose key later becomes 1500 shows again, while an equal key
        // stays hidden.
        val wanted = items
            .filter { item -> dismissals["${item.type}:${item.imdbId}"]?.let { it < item.cwSortKey } ?: true }
            .take(MAX_PROGRAMS)
        // Any provider error ends the rest of the pass and is only logged; rows already deleted
        // stay deleted until the next emission.
        runCatching {
            val resolver = context.contentResolver
            // Our rows are replaced as a whole: every program of this package is dropped first.
            resolver.query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextProgram.PROJECTION, null, null, null)
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val program = WatchNextProgram.fromCursor(cursor)
                        // The colon test matches the type:imdbId ids written by toWatchNextValues.
                        if (program.internalProviderId?.contains(":") == true) {
                            resolver.delete(TvContract.buildWatchNextProgramUri(program.id), null, null)
                        }
                    }
                }
            wanted.forEach { item -> resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, item.toWatchNextValues()) }
        }.onFailure { AppLog.w(TAG, "publish failed: ${it.message}", null) }
    }

    private fun LibraryItem.toWatchNextValues() = ContentValues().apply {
        // Every type other than "movie" is filed as a TV episode.
        put(TvContract.WatchNextPrograms.COLUMN_TYPE, if (type == "movie") TvContract.WatchNextPrograms.TYPE_MOVIE else TvContract.WatchNextPrograms.TYPE_TV_EPISODE)
        put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
        put(TvContract.WatchNextPrograms.COLUMN_TITLE, name)
        currentEpisodeTitle?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE, it) }
        poster?.let { put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, it) }
        // The value is scaled by 1000 into milliseconds as an Int, e.g. 754 becomes 754000.
        put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, (timeOffset * 1000).toInt())
        put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, (duration * 1000).toInt())
        put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, cwSortKey)
        put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, "$type:$imdbId")
        put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, "selvivia://$type/$imdbId")
    }

    private companion object {
        const val TAG = "WatchNextManager"
        /**
         * Applied after dismissed titles are removed, so hidden titles take no slots.
         */
        const val MAX_PROGRAMS = 20
    }
}
