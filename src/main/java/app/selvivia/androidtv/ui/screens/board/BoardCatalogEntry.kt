package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.ManifestCatalog

/**
 * Catalog entry for Board.
 *
 * [globalIndex] is the entry's position in the flat catalog list.
 */
data class BoardCatalogEntry(
    val catalog: ManifestCatalog,
    val addon: Addon,
    val manifestId: String,
    val transportUrl: String,
    val order: Int,
    val globalIndex: Int,
)
