package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.network.EnrichedMetaResponse

/** Backend enrichment fetch state for the enriched details sections. */
data class DetailsEnrichmentState(
    val loading: Boolean,
    val data: EnrichedMetaResponse?,
)
