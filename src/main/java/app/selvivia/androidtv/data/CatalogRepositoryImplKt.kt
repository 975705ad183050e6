package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.isUserLibraryItem
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import app.selvivia.androidtv.domain.stremio.MetaPreview
import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.utils.AppLog

/**
 * A corrupt file is replaced with empty preferences, so every profile's stored definitions are
 * dropped instead of reads failing.
 */
internal val Context.catalogDefinitionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "catalog_definitions",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/** Media-type filter shared by all library sources. "movie" accepts only movies;
 *  "series" accepts series + tv. Anything else accepts everything. */
internal fun LibraryItem.matchesMediaType(mediaType: String): Boolean = when (mediaType) {
    "movie" -> type == "movie"
    "series" -> type == "series" || type == "tv"
    else -> true  // no type filter
}

/**
 * Selects and orders the items of a library row for the given source,
 * then filters them by media type.
 */
internal fun selectLibraryRowItems(
    items: Collection<LibraryItem>,
    watchlists: List<Watchlist>,
    sourceId: String,
    mediaType: String,
): List<LibraryItem> = when (sourceId) {
    "watch_history" -> items
        .filter { it.watched }
        .sortedByDescending { it.addedAt }
        .filter { it.matchesMediaType(mediaType) }
    "movies", "series" -> {
        // Keep user library items, leaving out those in read-only watchlists.
        val readOnlyIds = watchlists.filter { isReadOnly(it) }.map { it.id }.toSet()
        // Items are sorted newest first by addedAt, and sortedByDescending is stable, so ties keep
        // the input order. The media-type filter runs after sorting and keeps that order. "movies"
        // and "series" share this branch, so only mediaType separates them.
        items
            .filter { isUserLibraryItem(it) && it.watchlistId !in readOnlyIds }
            .sortedByDescending { it.addedAt }
            .filter { it.matchesMediaType(mediaType) }
    }
    else -> {
        AppLog.w(
            "CatalogRepository",
            "libraryContentFlow: unknown sourceId '$sourceId'",
            null,
        )
        // An unknown sourceId gives an empty row instead of throwing.
        emptyList()
    }
}

// When an item joined the library (what library rows sort by).
private val LibraryItem.addedAt: Long get() = inLibraryAt

/** A watchlist row's items in its sort order: date added (newest first by default) or title. */
internal fun sortedByWatchlistOrder(sortOrder: String, items: List<LibraryItem>): List<LibraryItem> = when (sortOrder) {
    "date_added_asc" -> items.sortedBy { it.inWatchlistAt }
    "title_asc" -> items.sortedBy { it.name.lowercase() }
    "title_desc" -> items.sortedByDescending { it.name.lowercase() }
    else -> items.sortedByDescending { it.inWatchlistAt }
}

/** Fills in a derived age for each addon meta that lacks one, at most [maxConcurrency] lookups at a time. */
internal suspend fun resolveAddonDerivedAges(
    metas: List<MetaPreview>,
    source: String?,
    maxConcurrency: Int,
    lookup: suspend (type: String, id: String) -> Int?,
): List<MetaPreview> {
    if (metas.isEmpty()) return metas
    val semaphore = Semaphore(maxConcurrency)
    val resolved = coroutineScope {
        metas.map { async { DerivedAgeLookup(it, source, semaphore, lookup).resolve() } }.awaitAll()
    }
    AppLog.w("AddonAgeResolver", "resolveAddonDerivedAges: ${resolved.count { it.derivedAge != null }}/${metas.size} populated", null)
    return resolved
}
