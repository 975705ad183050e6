/*
 * Works out which local catalog rows would be empty under each of three media-type filters, so
 * they can be hidden per filter. Watchlist rows and library rows use the same membership tests as
 * the row content builders. A saved collections row counts as empty only when there are no saved
 * collection summaries at all.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist

// For each media type filter, the ids of local rows (watchlist, library, saved collections) that would show nothing.
internal suspend fun localRowEmptiness2(
    map: Map<String, LibraryItem>,
    watchlistSummaries: List<Watchlist>,
    savedCollectionSummaries: List<*>,
    definitions: List<CatalogDefinition>,
): Map<String, Set<Int>> {
    val localDefinitions = definitions.filter { definition ->
        definition.source == "watchlist" || definition.source == "library" || definition.source == "saved_collections"
    }
    // With no local definitions the map has no keys at all, not even empty sets.
    if (localDefinitions.isEmpty()) return emptyMap()
    val library = map.values
    // The movie and series filters override each definition's media type; mixed falls back to the
    // definition's own, so a series row under mixed is tested as series.
    return listOf("movie", "series", "mixed").associateWith { mediaType ->
        localDefinitions
            .filter { definition ->
                when (definition.source) {
                    "saved_collections" -> savedCollectionSummaries.isEmpty()
                    "library" -> selectLibraryRowItems(
                        library,
                        watchlistSummaries,
                        definition.sourceId,
                        mediaType.takeUnless { it == "mixed" } ?: definition.mediaType,
                    ).isEmpty()
                    else -> library.none { item -> item.watchlistId == definition.sourceId && item.matchesMediaType(mediaType.takeUnless { it == "mixed" } ?: definition.mediaType) }
                }
            }
            .map { definition -> definition.id }
            .toSet()
    }
}
