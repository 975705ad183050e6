package app.selvivia.androidtv.ui

/**
 * Item handed to the bulk-add-to-watchlist flow.
 */
data class BulkAddItem(
    val imdbId: String,
    val type: String,
    val name: String,
    val poster: String?,
)
