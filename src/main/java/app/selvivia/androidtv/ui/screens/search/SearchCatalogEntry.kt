/*
 * Pairs an Addon with a ManifestCatalog as one equality-comparable value.
 */
package app.selvivia.androidtv.ui.screens.search

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.ManifestCatalog

data class SearchCatalogEntry(
    val addon: Addon,
    val catalog: ManifestCatalog,
)
