/*
 * Builds catalog rows of previews from the library map, keeping only each item's imdbId, type and
 * derivedAge. A library row hands item selection to selectLibraryRowItems. A watchlist row keeps
 * the items filed under the definition's sourceId that match its media type, then orders them by
 * that watchlist's sort order.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CatalogContent
import app.selvivia.androidtv.domain.stremio.MetaPreview

internal suspend fun libraryContentFlowLibrary(
    map: Map<String, LibraryItem>,
    list: List<Watchlist>,
    definition: CatalogDefinition,
): CatalogContent {
    val rowItems = selectLibraryRowItems(map.values, list, definition.sourceId, definition.mediaType)
    // Previews keep the order that selectLibraryRowItems returns.
    return CatalogContent(rowItems.map { item ->
        MetaPreview(id = item.imdbId, type = item.type, derivedAge = item.derivedAge)
    })
}

internal suspend fun libraryContentFlowWatchlist(
    map: Map<String, LibraryItem>,
    iterable: Iterable<Watchlist>,
    definition: CatalogDefinition,
): CatalogContent {
    val watchlist = iterable.firstOrNull { watchlist -> watchlist.id == definition.sourceId }
    // If no watchlist summary has this sourceId, or its sortOrder is null, the row sorts by
    // date_added_desc.
    val sortOrder = watchlist?.sortOrder ?: "date_added_desc"
    val collection = map.values
    // Only the map's values are read, so its keys play no part in the result.
    val inWatchlist = collection.filter { item -> item.watchlistId == definition.sourceId }
    val matching = inWatchlist.filter { item -> item.matchesMediaType(definition.mediaType) }
    val sorted = sortedByWatchlistOrder(sortOrder, matching)
    val previews = sorted.map { item ->
        MetaPreview(id = item.imdbId, type = item.type, derivedAge = item.derivedAge)
    }
    return CatalogContent(previews)
}
