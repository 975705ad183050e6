package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/** Headers the player must send with ([request]) or expect on ([response]) the stream. */
@Serializable
data class StreamProxyHeaders(
    val request: Map<String, String>? = null,
    val response: Map<String, String>? = null,
)
