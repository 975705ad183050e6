package app.selvivia.androidtv.ui.screens.details

/** A tappable meta chip: the row it belongs to and its name. */
data class ExpandedChipRef(val row: ExpandedChipRow, val name: String)
