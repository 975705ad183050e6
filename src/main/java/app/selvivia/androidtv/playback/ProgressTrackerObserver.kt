/*
 * Turns tracker state, the player flow and Compose snapshot reads into deduplicated streams and
 * hands each new value to a handler. Each observer combines its sources, so nothing is emitted
 * until every source has produced a value; after that, a change in any one source emits again.
 * Equal consecutive values are dropped, and collectLatest cancels a handler that is still running
 * when a newer value arrives. Seek values go to a ProgressTrackerSeekWatcher built over the same
 * tracker, while the other observers pass values to callbacks supplied by the caller.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import androidx.media3.exoplayer.ExoPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observation blocks run by [ProgressTracker]: each combines the player flow with
 * tracker state and handles only the latest distinct value.
 */
class ProgressTrackerObserver(
    private val tracker: ProgressTracker,
    private val players: Flow<ExoPlayer>
) {
    private val seekWatcher = ProgressTrackerSeekWatcher(tracker)

    @Suppress("UnusedParameter")
    suspend fun <S> observeSeeking(scope: CoroutineScope, readSnapshot: () -> S) {
        // Because of collectLatest, a new value arriving during the watcher's three-second wait
        // cancels the pending save.
        combine(tracker.isSeeking, players, snapshotFlow(readSnapshot)) { seeking, player, snapshot ->
            Triple(seeking, player, snapshot)
        }
            .distinctUntilChanged()
            .collectLatest { value -> seekWatcher.onSeekSettled(value) }
    }

    @Suppress("UnusedParameter")
    suspend fun observePlayWhenReady(
        scope: CoroutineScope,
        onPlayWhenReadyValue: suspend (Pair<Boolean, ExoPlayer>) -> Unit
    ) {
        tracker._playerPlayWhenReady
            .combine(players) { playWhenReady, player -> Pair(playWhenReady, player) }
            .distinctUntilChanged()
            .collectLatest { onPlayWhenReadyValue(it) }
    }

    @Suppress("UnusedParameter")
    suspend fun <S, V> observePlaybackState(
        scope: CoroutineScope,
        readSnapshot: () -> S,
        transform: suspend (ExoPlayer, Int, S) -> V,
        onPlaybackStateValue: suspend (V) -> Unit
    ) {
        // The caller's transform builds the emitted value, so deduplication compares transform
        // results rather than the raw player state.
        combine(players, tracker._playerPlaybackState, snapshotFlow(readSnapshot), transform)
            .distinctUntilChanged()
            .collectLatest { onPlaybackStateValue(it) }
    }

    @Suppress("UnusedParameter")
    suspend fun <S, V> observeTrigger(
        scope: CoroutineScope,
        readSnapshot: () -> S,
        transform: suspend (ExoPlayer, S) -> V,
        onTriggerValue: suspend (V) -> Unit
    ) {
        players
            .combine(snapshotFlow(readSnapshot), transform)
            .distinctUntilChanged()
            .collectLatest { onTriggerValue(it) }
    }
}
