/*
 * Suspends for as long as the refresh-trigger flow runs, handing every emitted value to a
 * PlayerControlsRefreshTrigger collector built from the loading flag and both states.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.components.PlayerControlsRefreshTrigger
import kotlinx.coroutines.flow.Flow

/** Player-controls refresh effect that R8 merged into [ProgressTrackerSeekWatcher]. */
internal suspend fun ProgressTrackerSeekWatcher.collectControls(
    controlsRefreshTrigger: Flow<Long>,
    hasFinishedLoading: Boolean,
    controlsVisibility: MutableState<Boolean>,
    controlsState: MutableLongState,
) {
    // collect returns only when the flow completes, so the caller stays suspended here until then
    // or until cancelled.
    controlsRefreshTrigger.collect(
        PlayerControlsRefreshTrigger(hasFinishedLoading, controlsVisibility, controlsState)
    )
}
