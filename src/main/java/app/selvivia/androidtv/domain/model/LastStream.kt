/*
 * Serializable record of one stream's URL, headers and video identity; every field has a default,
 * so partial data still decodes.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class LastStream(
    val filename: String? = null,
    val bingeGroup: String? = null,
    val url: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val cachedAt: Long = 0L,
    val videoId: String? = null,
    val videoSize: Long? = null,
)
