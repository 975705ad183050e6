package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/** One page of reviews for a title, with paging information. */
@Serializable
data class TitleReviewsResponse(
    val page: Int = 1,
    val sort: String = "likes",
    val pageCount: Int = 0,
    val itemCount: Int = 0,
    val reviews: List<kotlinx.serialization.json.JsonElement> = emptyList(),
)
