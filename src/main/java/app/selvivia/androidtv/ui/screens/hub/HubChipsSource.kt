package app.selvivia.androidtv.ui.screens.hub

import app.selvivia.androidtv.domain.model.HubItem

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
    val presetOrder: List<Any?> = emptyList(),
    val itemsLoader: ((Any?) -> Any?)? = null,
    val itemSpecLoader: (Any?, Any?, Any?) -> Any?,
)
