/*
 * Reacts to seek activity and keeps playback UI state current. onSeekSettled saves progress three
 * seconds after seeking ends, pollPosition mirrors the player position into Compose state, and
 * requestFocusThenSetValue requests focus before it changes a state value.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer

import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

class ProgressTrackerSeekWatcher(
    private val tracker: ProgressTracker
) {
    suspend fun onSeekSettled(value: Triple<Boolean, ExoPlayer, *>) {
        val (seeking, player, _) = value
        // Only a change from true to false saves: the values true, true, false give one save, on
        // the false value.
        if (tracker.wasSeeking.value && !seeking) {
            delay(3000L)
            AppLog.w("PlayerDebug", "Seek settled — position saved without scrobble", null)
            tracker.saveProgress(player, null)
        }
        // If the wait is cancelled, this line is skipped, so wasSeeking stays true and the next
        // value that is not seeking tries the save again.
        tracker.wasSeeking.value = seeking
    }

    // Keeps publishing the player position every 50 ms unless loading is unfinished and the state is 0.
    suspend fun pollPosition(
        hasFinishedLoading: Boolean,
        player: ExoPlayer,
        playbackState: MutableIntState,
        currentPosition: MutableLongState
    ) {
        if (hasFinishedLoading || playbackState.intValue != 0) {
            // The loop has no exit of its own and stops only when the calling coroutine is
            // cancelled at the delay.
            while (true) {
                currentPosition.longValue = player.currentPosition
                kotlinx.coroutines.delay(50L)
            }
        }
    }

    // Focus failures are ignored; the value is only set after the next frame.
    @Suppress("UnusedParameter")
    suspend fun requestFocusThenSetValue(
        coroutineScope: CoroutineScope,
        settingssettingsMenuFocusRequester: FocusRequester,
        targetState: MutableState<Boolean>,
        value: Boolean
    ) {
        runCatching { settingssettingsMenuFocusRequester.requestFocus() }
        withFrameNanos { }
        targetState.value = value
    }
}
