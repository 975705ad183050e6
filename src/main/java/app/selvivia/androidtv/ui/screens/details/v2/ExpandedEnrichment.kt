package app.selvivia.androidtv.ui.screens.details.v2

/**
 * Rich data used to populate the expanded-metadata card area.
 */
class ExpandedEnrichment(
    val productionCompanies: List<String>,
    val networks: List<String>,
    val keywords: ArrayList<String>?,
    val budget: String?,
    val revenue: String?,
)
