package app.selvivia.androidtv.ui.player

/** What the stream info badges show about the playing video and audio (see [buildPlaybackStreamInfo]). */
data class PlaybackStreamInfo(
    val width: Int?,
    val height: Int?,
    val hdr: HdrType,
    val hdrFallback: HdrType?,
    val hdr10Plus: Boolean,
    val streamBitrateBps: Int?,
    val audioCodec: String?,
    val audioChannels: Int?,
    val atmos: Boolean,
    val transcodedToDd: Boolean,
    val frameRate: Float?,
    val dvProfile: Int?,
)
