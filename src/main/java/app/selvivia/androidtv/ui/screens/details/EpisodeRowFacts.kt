package app.selvivia.androidtv.ui.screens.details

/**
 * Plain facts rendered for an episode row. A field the source data lacks
 * stays null and is omitted.
 */
internal data class EpisodeRowFacts(
    val code: String,
    val title: String?,
    val runtimeMin: Int?,
    val airDate: String?,
    val rating: String?,
    val overview: String?,
    val isFuture: Boolean,
)
