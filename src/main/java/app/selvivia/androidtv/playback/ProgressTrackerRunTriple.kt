package app.selvivia.androidtv.playback

import app.selvivia.androidtv.ui.player.PlayerLaunchState

/** Handles (episode, show, title) triples: hands the display name and poster to the library view model. */
class ProgressTrackerRunTriple(private val tracker: ProgressTracker) {
    fun handle(triple: Triple<String?, String?, String?>) {
        val (ep, show, rawTitle) = triple
        // Updates are dropped until both episode and show are known.
        if (ep == null || show == null) return
        val launch: PlayerLaunchState = tracker.session.launchState
        // A null title falls back to the launch title; the poster always comes from the launch
        // state.
        val subtitle = rawTitle ?: launch.title
        tracker.libraryViewModel.updateNowPlaying(ep, show, subtitle, launch.poster)
    }
}
