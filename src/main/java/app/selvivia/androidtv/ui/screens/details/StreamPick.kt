package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.Stream

/**
 * What the user picked out of the stream picker. Carries the stream and the addon
 * url it came from.
 */
data class StreamPick(
    val stream: Stream,
    val addonUrl: String,
    val pickedAt: Long,
)
