package app.selvivia.androidtv.utils

import android.util.Log
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Functions for catalog filtering, deduplication, and ordering.
 */

/** Catalog sources exempt from the per-catalog hiddenIds filter. */
val HIDDEN_EXEMPT_SOURCES = setOf("watchlist", "saved_collections", "library")

/** Remove items with duplicate IDs while preserving order. Null-ID items are excluded entirely. */
fun deduplicateMetas(items: List<MetaPreview>): List<MetaPreview> =
    items.filter { it.id != null }.distinctBy { it.id }

/** Filter out items whose IDs are in the hiddenIds set. */
fun filterHidden(items: List<MetaPreview>, hiddenIds: Set<String>): List<MetaPreview> {
    if (hiddenIds.isEmpty()) return items
    // Null-id items are never in hiddenIds, so they are kept.
    return items.filter { it.id !in hiddenIds }
}

// Keeps the items that pass [mediaType]'s filter. An item's "tv" type counts
// as "series" and a null type as empty. Any requested media type other than
// "movie" or "series" disables filtering.
fun filterItemsForMediaType(mediaType: String?, items: List<MetaPreview>): List<MetaPreview> {
    if (mediaType != "movie" && mediaType != "series") return items
    return items.filter { item ->
        val itemMedia = when (item.type) {
            "tv" -> "series"
            // A null or empty type is neither movie nor series, so such items are always kept.
            null -> ""
            else -> item.type
        }
        mediaTypeMatchesFilter(itemMedia, mediaType)
    }
}

// True when an item of [mediaType] survives [filter]: a filter other than
// "movie"/"series" keeps everything, and items that are neither movie nor
// series are always kept. "tv" counts as "series".
fun mediaTypeMatchesFilter(mediaType: String, filter: String?): Boolean {
    val itemMedia = if (mediaType == "tv") "series" else mediaType
    return (filter != "movie" && filter != "series") || itemMedia == filter ||
        (itemMedia != "movie" && itemMedia != "series")
}

/**
 * Filters [items] to only those whose ID isn't already in [existingItems],
 * then removes duplicate and null IDs.
 *
 * Also warns when a non-empty page yields nothing after filtering.
 */
fun filterNewItems(
    existingItems: List<MetaPreview>,
    items: List<MetaPreview>,
): List<MetaPreview> {
    val existingIds = existingItems.mapNotNullTo(HashSet()) { it.id }
    // Null-id items pass this check and are dropped later by deduplicateMetas.
    val filteredList = items.filter { it.id !in existingIds }
    val deduped = deduplicateMetas(filteredList)
    // Also fires when the page held only null-id items.
    if (items.isNotEmpty() && deduped.isEmpty()) {
        Log.w("CatalogUtils", "Pagination returned ${items.size} items but all were duplicates")
    }
    return deduped
}

/** Filter [items] to only those whose IDs are in [cachedIds]. */
fun filterToIds(items: List<MetaPreview>, cachedIds: HashSet<String>): List<MetaPreview> {
    // Null-id items are never in cachedIds, so they are dropped.
    return items.filter { it.id in cachedIds }
}

/**
 * True for the "recs" source unless the source id is a `list:` listing.
 */
fun isRecommendationFeed(source: String, sourceId: String): Boolean =
    source == "recs" && !sourceId.startsWith("list:")

/** Maps a "recs" `list:` source id to its reaction value; null for anything else. */
fun reactionListingValue(source: String, sourceId: String): Int? {
    if (source != "recs") return null
    return when (sourceId) {
        "list:disliked" -> 0
        "list:liked" -> 1
        "list:loved" -> 2
        else -> null
    }
}

fun reorderByPresetOrder(
    items: List<CatalogDefinition>,
    presetOrder: List<String>,
): List<CatalogDefinition> {
    if (presetOrder.isEmpty()) return items
    // If a source id repeats in presetOrder, its last index wins.
    val indexBySource = presetOrder.withIndex().associate { (index, sourceId) -> sourceId to index }
    val missingRank = presetOrder.size
    // sortedBy is stable, so unlisted catalogs keep their relative order at the end. With
    // presetOrder ["x","y"], "p:q:z", "p:q:y", "p:q:x" become x, y, z.
    return items.sortedBy { item ->
        val sourceId = item.sourceId.split(":").getOrNull(2)
        indexBySource[sourceId] ?: missingRank
    }
}

/** String resource for a catalog type key, or 0 when the key is unknown. */
fun typeLabelRes(type: String): Int = when (type) {
    "movie" -> R.string.catalog_type_movies
    "series" -> R.string.catalog_type_series
    "anime" -> R.string.catalog_type_anime
    "tv" -> R.string.catalog_type_tv
    "all" -> R.string.catalog_type_all
    "mixed" -> R.string.catalog_type_mixed
    else -> 0
}
