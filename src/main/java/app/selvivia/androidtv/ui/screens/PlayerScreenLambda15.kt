/*
 * Pushes a boolean from the UI into shared state. With classId 0 the value goes to flagState and
 * to playbackFacade.updateSeeking. With any other classId it goes to flagState and to the episode
 * flow's controlsVisible.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.playback.PlaybackFacade

internal class PlayerScreenLambda15(
    val playbackFacade: PlaybackFacade,
    val flagState: MutableState<Boolean>,
    val classId: Int
) : Function1<Boolean, Unit> {
    override fun invoke(active: Boolean) {
        when (classId) {
            0 -> {
                flagState.value = active
                playbackFacade.updateSeeking(active)
            }
            else -> {
                flagState.value = active
                playbackFacade.episodeFlow.controlsVisible.value = active
            }
        }
    }
}
