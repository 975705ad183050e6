package app.selvivia.androidtv.ui.components


/** The title a list picker adds to a watchlist, with the facts the list entry keeps. */
data class ListPickerItem(
    val derivedAge: Int?,
    val id: String,
    val type: String,
    val name: String,
    val poster: String?,
)
