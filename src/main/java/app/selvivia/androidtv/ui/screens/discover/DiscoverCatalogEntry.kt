package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.ManifestCatalog

/**
 * Catalog entry for Discover, pairing a manifest catalog with its addon.
 */
data class DiscoverCatalogEntry(
    val catalog: ManifestCatalog,
    val addon: Addon,
    val manifestId: String,
    val transportUrl: String,
    val order: Int,
    /** Index of the entry in the flat catalog list. */
    val globalIndex: Int,
)
