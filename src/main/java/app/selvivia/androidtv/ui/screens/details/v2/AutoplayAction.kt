/*
 * Serves as a no-argument handler that hands a chosen video back to the caller, or starts series
 * autoplay when no video is chosen.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState

private class AutoplayAction(
    private val video: Video?,
    private val onVideoSelected: (Video) -> Unit,
    private val meta: Meta?,
    private val metaId: String,
    private val streams: ArrayList<Stream>,
    private val settings: Map<String, String>,
    private val preferredLanguage: String,
    private val onAutoplay: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val selectedVideo = video
        // A chosen video always wins; autoplay runs only when video is null.
        if (selectedVideo != null) onVideoSelected(selectedVideo)
        else {
            // The type is fixed to "series", and a blank preferred language is passed as null
            // rather than as blank text.
            launchAutoplay(
                buildAutoplayLaunchState(
                    meta,
                    "series",
                    metaId,
                    streams,
                    settings,
                    preferredLanguage.ifBlank { null }
                )
            )
            // This runs after launchAutoplay, and a null meta gives an empty name.
            onAutoplay("_autoplay_", meta?.name ?: "")
        }
        return kotlin.Unit
    }
}
