package app.selvivia.androidtv.ui.screens.hub

import app.selvivia.androidtv.domain.model.CatalogDefinition

/** A board key paired with the loader that produces its data. */
data class BoardEnvelope(
    val key: String,
    val loader: suspend () -> List<CatalogDefinition>,
)
