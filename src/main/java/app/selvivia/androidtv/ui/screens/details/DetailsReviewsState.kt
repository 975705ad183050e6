/*
 * Snapshot of paged reviews for a type, imdbId and sort, with page and item counts, load flags,
 * error text and failing page.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.network.TitleReview

data class DetailsReviewsState(
    val type: String?,
    val imdbId: String?,
    val sort: String?,
    val reviews: List<TitleReview>,
    val page: Int,
    val pageCount: Int,
    val itemCount: Int,
    val loaded: Boolean,
    val loading: Boolean,
    val error: String?,
    val failedPage: Int?,
)
