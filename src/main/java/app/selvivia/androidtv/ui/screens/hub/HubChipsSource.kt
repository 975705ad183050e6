package app.selvivia.androidtv.ui.screens.hub

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.ScreenSpecResult

/**
 * Declares one filter-chip axis: the system that owns it and how to load its rows.
 *
 * [fixedItem] — an optional single item for the axis.
 *
 * [presetOrder] — the rows' slugs in preset order.
 *
 * [itemsLoader] — nullable; an optional loader that returns the axis' rows.
 *
 * [itemSpecLoader] — builds the rail specs for a chip's category.
 */
data class HubChipsSource(
    val systemKey: String,
    val hubName: String,
    val fixedItem: HubItem? = null,
    val presetOrder: List<String> = emptyList(),
    val itemsLoader: (suspend () -> Result<CatalogSourceMeta.Hub>)? = null,
    val itemSpecLoader: suspend (HubItem, List<String>) -> ScreenSpecResult,
) {
    /** The fixed item alone, else the loaded hub; a failed load gives null. */
    suspend fun getActiveHub(): CatalogSourceMeta.Hub? =
        fixedItem?.let { CatalogSourceMeta.Hub(listOf(it), presetOrder) } ?: itemsLoader?.invoke()?.getOrNull()

    /** The rows of [item]'s spec in [order]; a failed spec gives no rows. */
    suspend fun getCatalogDefinitions(item: HubItem, order: List<String> = presetOrder): List<CatalogDefinition> =
        (itemSpecLoader(item, order) as? ScreenSpecResult.Available)?.spec?.rows.orEmpty()
}
