package app.selvivia.androidtv.ui

/** The "mark watched / unwatched", "remove from Continue Watching" and drop action callbacks,
 * bundled into one value. */
data class LibraryActions(
    val markAsWatched: (String, String, String, String?, Int?) -> Unit,
    val markCurrentEpisodeWatched: (String) -> Unit,
    val markAsUnwatched: (String, Boolean) -> Unit,
    val dismissFromContinueWatching: (String) -> Unit,
    val dropShow: (String) -> Unit,
    val suppressConfirm: (String) -> Unit,
)
