package app.selvivia.androidtv.ui.player

/** Result of a Dolby Vision base-layer capability probe. */
internal data class DvBaseLayerResult(
    /** Whether the base layer may be played. */
    val allowed: Boolean,
    /** Name of the matched codec, if any. */
    val matchedCodec: String?
)
