package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/** One external rating, e.g. source "tomatoes" with value "87". */
@Serializable
data class Rating(
    val source: String? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val value: String? = null,
)
