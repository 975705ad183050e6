package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/**
 * One stream offered by an addon's `stream` resource. Exactly one of [url], [infoHash], [ytId]
 * or [externalUrl] normally names the source.
 */
@Serializable
data class Stream(
    val url: String? = null,
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val ytId: String? = null,
    val externalUrl: String? = null,
    val behaviorHints: StreamBehaviorHints? = null,
) {
    /** "url" for a direct link, else "torrent", "youtube" or "external"; "unknown" otherwise. */
    val streamType: String
        get() = when {
            !url.isNullOrBlank() -> "url"
            !infoHash.isNullOrBlank() -> "torrent"
            !ytId.isNullOrBlank() -> "youtube"
            !externalUrl.isNullOrBlank() -> "external"
            else -> "unknown"
        }

    /** The player can only open streams with a direct URL. */
    fun isDirectPlayable(): Boolean = !url.isNullOrBlank()

    /** The text shown under the stream name: description, falling back to the older title field. */
    val displayDescription: String?
        get() = description?.takeIf { it.isNotBlank() } ?: title
}

/** A stream's identity across fetches: its trimmed `behaviorHints.filename`, or null. */
fun streamKey(stream: Stream): String? =
    stream.behaviorHints?.filename?.trim()?.takeIf { it.isNotEmpty() }
