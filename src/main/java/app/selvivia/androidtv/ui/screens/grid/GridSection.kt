package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.ui.SelviViaAppLoader

/** A titled section of the grid screen with its page loader and optional slug. */
data class GridSection(
 val label: String,
 val loader: SelviViaAppLoader,
 val slug: String?,
)
