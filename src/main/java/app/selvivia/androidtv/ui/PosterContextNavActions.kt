package app.selvivia.androidtv.ui

/**
 * Navigation callbacks for a poster's context menu. Each takes the item id last.
 */
data class PosterContextNavActions(
    val viewDetails: (label: String, details: String, itemId: String) -> Unit,
    val playTrailer: (title: String, contextDescription: String, itemId: String) -> Unit,
)
