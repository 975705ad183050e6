package app.selvivia.androidtv.ui.screens.details

/**
 * No field has a default, so every construction must supply all eleven values.
 */
internal data class DetailsReviewsState(
    val type: String?,
    val imdbId: String?,
    val sort: String?,
    val reviews: List<EnrichedReview>,
    val page: Int,
    val pageCount: Int,
    val itemCount: Int,
    val loaded: Boolean,
    val loading: Boolean,
    val error: String?,
    val failedPage: Int?,
)
