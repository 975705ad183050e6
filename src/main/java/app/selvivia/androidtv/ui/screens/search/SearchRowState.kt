/*
 * Holds one search result row: one addon catalog's items plus a sort position, keyed by rowId.
 */
package app.selvivia.androidtv.ui.screens.search

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.ManifestCatalog
import app.selvivia.androidtv.domain.stremio.MetaPreview

data class SearchRowState(
    val catalog: ManifestCatalog,
    val addon: Addon,
    val items: List<MetaPreview>,
    val sortIndex: Int,
) {
    /**
     * Joins addon URL, catalog type and id with colons and is recomputed on every read.
     */
    val rowId: String
        get() = "${addon.url}:${catalog.type}:${catalog.id}"
}
