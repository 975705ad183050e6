package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.state.PresentationState
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Stall monitor — logs a one-shot warning when position hasn't moved for 1500 ms
 * while the player is supposedly playing.
 *
 * Only starts when, at launch, play-when-ready is set, the player is in STATE_READY and
 * no seek is in progress. Re-arms once the position moves again.
 */
internal suspend fun monitorPlayerStall(
    scope: CoroutineScope,
    player: ExoPlayer,
    presentationState: PresentationState,
    playerPlayWhenReady: MutableState<Boolean>,
    playerPlaybackState: MutableState<Int>,
    isSeeking: MutableState<Boolean>,
    launchState: State<PlayerLaunchState?>
) {
    // These conditions are read once. If any fails, nothing is polled, and the loop never
    // re-checks them.
    if (!playerPlayWhenReady.value) return
    if (playerPlaybackState.value != Player.STATE_READY) return
    if (isSeeking.value) return
    var lastPosition = player.currentPosition
    var lastPositionChangeAt = System.currentTimeMillis()
    var stallReported = false
    // Stops once the scope is cancelled; delay also throws on cancellation.
    while (scope.isActive) {
        delay(500L)
        val pos = player.currentPosition
        // Any position change, forward or backward, resets the timer and re-arms the warning.
        if (pos != lastPosition) {
            lastPosition = pos
            lastPositionChangeAt = System.currentTimeMillis()
            stallReported = false
            continue
        }
        if (stallReported) continue
        val sinceMove = System.currentTimeMillis() - lastPositionChangeAt
        // The timer starts at the poll that saw the move. With 500 ms polls, if the move is seen
        // at 0, the polls at 500 and 1000 skip and the poll at about 1500 reports.
        if (sinceMove < 1500L) continue
        val buf = player.bufferedPosition
        val cover = presentationState.coverSurface
        val loading = player.isLoading
        // A null launch state gives isLive = false.
        val isLive = launchState.value?.contentType == "tv"
        AppLog.w(
            "PlayerDebug",
            "Position stall: position=$pos buffered=$buf coverSurface=$cover isLoading=$loading isLive=$isLive",
            null
        )
        stallReported = true
    }
}
