package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Navigation callbacks for a poster's context menu, provided by SelviViaApp and wrapped by
 * ProvidePosterNavCommit.
 */
data class PosterContextNavActions(
    val openDetails: (type: String, id: String, preview: MetaPreview?) -> Unit,
    val openDrillIn: (family: DrillInFamily, rowId: String, focusRowId: String) -> Unit,
)
