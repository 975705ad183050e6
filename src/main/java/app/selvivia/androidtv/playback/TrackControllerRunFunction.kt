/*
 * Wraps reads of the controller's playback session as no-argument functions; the kind fixed at
 * construction picks the snapshot, read fresh on each call and returned untyped.
 */
package app.selvivia.androidtv.playback

/**
 * Snapshot providers used by [TrackController]; [kind] selects which values of the
 * playback session are returned.
 */
internal class TrackControllerRunFunction(private val controller: TrackController, private val kind: Int) : () -> Any? {
    /**
     * Any kind outside 0 to 2 falls through to the tracks and stream index pair.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> controller.session.launchState.originalLanguage
        1 -> Triple(controller.session.currentTracks, controller.session.launchState.contentId, controller.session.currentStreamIndex)
        2 -> controller.session.launchState.let { state ->
            val stream = state.currentStream
            // With no current stream the list still has six entries, the last four null.
            val hints = stream?.behaviorHints
            listOf(state.contentType, state.contentId, stream?.url,
                   hints?.videoHash, hints?.videoSize, hints?.filename)
        }
        else -> Pair(controller.session.currentTracks, controller.session.currentStreamIndex)
    }
}
