/*
 * Asks the details view model to load enrichment for one content item, but only when an expanded
 * chip exists and catalog filters are applied.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef

class EnrichmentLoad(
    private val chip: ExpandedChipRef?,
    private val applyCatalogFilters: Boolean,
    private val model: DetailsViewModel,
    private val contentId: String,
    private val contentType: String,
) {
    fun run() {
        if (chip != null && applyCatalogFilters) {
            model.loadEnrichment(contentId, contentType)
        }
    }
}
