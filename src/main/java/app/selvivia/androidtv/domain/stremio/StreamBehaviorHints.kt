/*
 * Extra stream details an addon may send; every field is optional, and notWebReady is false when
 * absent.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class StreamBehaviorHints(
    val bingeGroup: String? = null,
    val filename: String? = null,
    val videoSize: Long? = null,
    val notWebReady: Boolean = false,
    val proxyHeaders: StreamProxyHeaders? = null,
    val videoHash: String? = null,
)
