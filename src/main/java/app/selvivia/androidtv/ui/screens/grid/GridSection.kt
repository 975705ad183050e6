package app.selvivia.androidtv.ui.screens.grid

/** A titled section of the grid screen with its page loader and optional slug. */
data class GridSection(
 val label: String,
 val loader: GridLoader,
 val slug: String?,
)
