/*
 * Resolves hubs by numeric id or system key, loads the screen specs for hub items and drill-ins,
 * and loads a hub's item list. The two spec loaders fetch a spec through screenSpec, reorder its
 * rows by a preset order, then swap known row names for localized strings. loadDrillInSpec gets
 * its preset order by resolving the family's hub and loading that hub's items through
 * loadHubItems. loadHubBoard returns a hub item's rows, or throws when the spec is an error.
 */
package app.selvivia.androidtv.ui.screens.hub

import android.content.Context
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.GenreScreenRepository
import app.selvivia.androidtv.network.toScreenSpec
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.DEFAULT_HUBS
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.model.getRefKey
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.utils.decadeResMap
import app.selvivia.androidtv.utils.genreLabelRes
import app.selvivia.androidtv.utils.hubRowResMap
import app.selvivia.androidtv.utils.reorderByPresetOrder
import kotlinx.coroutines.withTimeoutOrNull

/** TV genre names mapped to the matching movie genre names. */
val TV_GENRE_ALIASES: Map<String, String> = mapOf(
    "Sci-Fi & Fantasy" to "Science Fiction",
    "Action & Adventure" to "Action",
    "War & Politics" to "War",
)

/**
 * Lookup order: numeric [id] first, then [systemKey].
 * An empty [hubs] list falls back to [DEFAULT_HUBS].
 */
fun resolveHub(hubs: List<Hub>, id: Int?, systemKey: String?): Hub? {
    val list = hubs.ifEmpty { DEFAULT_HUBS }
    val byId = id?.let { hid -> list.firstOrNull { it.id == hid } }
    // An id that matches no hub still falls through to the key lookup, so id 7 with no such hub
    // and key "genres" returns the "genres" hub.
    return byId ?: systemKey?.let { key -> list.firstOrNull { it.systemKey == key } }
}

/**
 * The same ref is tried as both id and key: "12" tries id 12 first, then system key "12", while
 * "genres" has no integer form and is matched by key only.
 */
fun resolveHubByRef(ref: String, hubs: List<Hub>): Hub? =
    resolveHub(hubs, ref.toIntOrNull(), ref)

/** Rewrites fixed hub row names to the current locale. */
fun localizeHubItemRails(
    available: ScreenSpecResult.Available,
    context: Context,
): ScreenSpecResult {
    val spec = available.spec
    val defs = spec.rows.map { def ->
        val resId = hubRowResMap[def.name]
        // Row names missing from hubRowResMap keep the name from the spec.
        if (resId != null) def.copy(name = context.getString(resId)) else def
    }
    return ScreenSpecResult.Available(spec.copy(rows = defs))
}

/**
 * Steps run in a fixed order: fetch, reorder by presetOrder, relabel decade rails, then for
 * studios and watch providers also relabel fixed hub row names.
 */
suspend fun loadHubItemSpec(
    specSource: GenreScreenRepository,
    systemKey: String,
    ref: String,
    presetOrder: List<String>,
    context: Context,
): ScreenSpecResult {
    // With systemKey "genres" and ref "action" the key is "hubitem_genres_action"; the lambda
    // supplies the spec fetch.
    val base = specSource.screenSpec("hubitem_${systemKey}_$ref", "hubItem=$systemKey/$ref") {
        specSource.fetchHubItemSpec(systemKey, ref)
    }
    // Results that are not Available are returned unchanged, with no reordering or relabelling.
    if (base !is ScreenSpecResult.Available) return base
    val ordered = base.copy(
        spec = base.spec.copy(rows = reorderByPresetOrder(base.spec.rows, presetOrder)),
    )
    val defs = ordered.spec.rows.map { def ->
        if (def.sourceId.startsWith("decade-rail:")) {
            val resId = genreLabelRes(def.name)
            if (resId != null) def.copy(name = context.getString(resId)) else def
        } else {
            def
        }
    }
    val withLabels = base.copy(spec = ordered.spec.copy(rows = defs))
    // Only these two hubs also get their fixed row names localized.
    return if (systemKey == "studios" || systemKey == "watch_providers") {
        localizeHubItemRails(withLabels, context)
    } else {
        withLabels
    }
}

/**
 * Genres and decades come from the hub screen; every other hub comes from synced catalog
 * definitions.
 */
suspend fun loadHubItems(
    specSource: GenreScreenRepository,
    repository: CatalogRepository,
    hub: Hub,
): Result<CatalogSourceMeta.Hub> {
    val systemKey = hub.systemKey
    if (systemKey == "genres" || systemKey == "decades") {
        return specSource.getHubScreen(systemKey).map { response ->
            // Each row of the hub screen is one item; its slug is the value part of the row's
            // "kind:value:mediaType" source id.
            val rows = response.toScreenSpec().rows
            // A source id with no colon is used whole as the slug.
            CatalogSourceMeta.Hub(rows.map { HubItem(it.sourceId.split(':').getOrElse(1) { _ -> it.sourceId }, it.name) })
        }
    }
    // Loading definitions is capped at 5 seconds; a timeout yields null, orEmpty turns that into
    // an empty list, and the lookup then ends in the failure below.
    val block = withTimeoutOrNull(5_000L) {
        repository.getCatalogDefinitions()
    }.orEmpty()
    val def = block.firstOrNull { it.source == "hub" && it.sourceId == hub.getRefKey() }
    val meta = def?.sourceMeta as? CatalogSourceMeta.Hub
    // A hub with a null systemKey is accepted even with no items, while a system hub needs at
    // least one item.
    if (meta != null && (hub.systemKey == null || meta.items.isNotEmpty())) {
        return Result.success(meta)
    }
    return Result.failure(IllegalStateException("no synced hub def for ${hub.getRefKey()}"))
}

/** User-facing label for a hub item (genre/decade) by its system key. */
fun hubItemLabel(systemKey: String, item: HubItem, context: Context): String = when (systemKey) {
    "decades" -> decadeResMap[item.slug]?.let(context::getString) ?: item.name
    "genres", "movie_collections" ->
        genreLabelRes(item.name)?.let(context::getString) ?: item.name
    else -> item.name
}

/**
 * Builds the drill-in spec, applies the family's preset order when one is
 * synced, and localises the fixed hub row names.
 */
suspend fun loadDrillInSpec(
    specSource: GenreScreenRepository,
    repository: CatalogRepositoryImpl,
    family: DrillInFamily?,
    type: String,
    slug: String,
    hubs: List<Hub>,
    context: Context,
): ScreenSpecResult {
    val base = specSource.screenSpec("drillin_${type}_$slug", "drillIn=$type/$slug") {
        specSource.fetchDrillInSpec(type, slug)
    }
    if (base !is ScreenSpecResult.Available) return base
    // The order is empty when the family is null, has no presetOrderHub, the hub can't be
    // resolved, or its items fail to load; the rows are then reordered against an empty list.
    val order = family?.presetOrderHub
        ?.let { resolveHubByRef(it, hubs) }
        ?.let { loadHubItems(specSource, repository, it).getOrNull()?.presetOrder }
        .orEmpty()
    return localizeHubItemRails(
        base.copy(spec = base.spec.copy(rows = reorderByPresetOrder(base.spec.rows, order))),
        context,
    )
}

/** The rows of one hub item's board: its spec's catalogs, or the spec's error as a failure. */
suspend fun loadHubBoard(
    container: app.selvivia.androidtv.TvAppContainer,
    hubRef: String,
    item: HubItem,
    presetOrder: List<String>,
    context: Context,
): List<app.selvivia.androidtv.domain.model.CatalogDefinition> =
    when (val result = loadHubItemSpec(container.genreScreenRepository, hubRef, item.slug, presetOrder, context)) {
        is ScreenSpecResult.Available -> result.spec.rows
        is ScreenSpecResult.Error -> throw IllegalStateException(result.message)
    }
