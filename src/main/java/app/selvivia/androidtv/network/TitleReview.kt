/*
 * Serializable review record where only id lacks a default, so decoding can omit any other field
 * and still succeed.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TitleReview(
    val source: String = "trakt",
    val id: Long,
    val author: String = "",
    val rating: Int? = null,
    val text: String = "",
    val isReview: Boolean = false,
    val spoiler: Boolean = false,
    val likes: Int = 0,
    val date: String? = null,
)
