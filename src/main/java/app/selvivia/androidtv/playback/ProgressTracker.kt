/*
 * Connects one ExoPlayer at a time to resume and progress-saving logic for the player screen. run
 * starts concurrent coroutines: one restores the resume point when the launched item changes, two
 * hand seeking and play-when-ready to an observer, and one attaches a listener and a MediaSession
 * to each non-null player the session emits. The listener writes into the underscore flows, and
 * other code reads the read-only views of those flows. saveProgress filters out unsuitable
 * playback, then passes a snapshot of launch state and position to the library view model.
 */
package app.selvivia.androidtv.playback

import android.content.Context
import app.selvivia.androidtv.domain.stremio.streamKey
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import app.selvivia.androidtv.domain.stream.buildLastStream
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProgressTracker(
    val session: PlaybackSession,
    val attemptController: AttemptController,
    val libraryViewModel: PlayerLibraryViewModel,
    val context: Context,
    val platform: TvPlaybackPlatform
) {
    /**
     * Mirrors the attached player's playback state and play-when-ready. run seeds them when a
     * player attaches and the listener updates them afterward; until then they hold STATE_IDLE and
     * false.
     */
    val _playerPlaybackState = MutableStateFlow(Player.STATE_IDLE)
    val playerPlaybackState: StateFlow<Int> = _playerPlaybackState.asStateFlow()
    val _playerPlayWhenReady = MutableStateFlow(false)
    val playerPlayWhenReady: StateFlow<Boolean> = _playerPlayWhenReady.asStateFlow()

    /**
     * Becomes true once the resume step for the current item has run or been skipped.
     * watchLaunchState checks it so that it does not restore the same content id twice.
     */
    val _hasResumedPosition = MutableStateFlow(false)
    val hasResumedPosition: StateFlow<Boolean> = _hasResumedPosition.asStateFlow()

    val isSeeking = MutableStateFlow(false)
    val wasSeeking = MutableStateFlow(false)
    val wasPlaying = MutableStateFlow(false)

    var mediaSession: MediaSession? = null
    var attachedPlayer: ExoPlayer? = null
    var listener: ProgressTrackerPlayerListener? = null
    /**
     * Supplies the next-episode stream and the threshold ceiling on every save. It stays
     * NoSaveInputs.INSTANCE until something replaces it.
     */
    var saveInputs: ProgressSaveInputs = NoSaveInputs.INSTANCE

    /** Until this elapsed-realtime moment a noisy-audio pause is undone (a display-mode switch is under way). */
    val noisySuppressUntilMs = AtomicLong(0L)

    /**
     * While this is false, createIfResumed builds no session.
     */
    var foreground = false
    /**
     * Holds the last content id seen by watchLaunchState. A different id after a non-null one
     * counts as a new item and forces a fresh restore.
     */
    var resumeContentId: String? = null
    var exitSavedContentId: String? = null
    var backgroundSavedContentId: String? = null

    /**
     * Builds at most one session, and only in the foreground. If the build fails, the failure is
     * logged and mediaSession stays null, so a later call can try again.
     */
    fun createIfResumed(player: ExoPlayer) {
        if (mediaSession != null) return
        if (!foreground) return
        mediaSession = try {
            MediaSession.Builder(context, player).build()
        } catch (e: Exception) {
            AppLog.e("PlayerScreen", "Failed to create MediaSession: ${e.message}", null)
            null
        }
    }

    /**
     * Clears the field even if release throws, so a stale session never blocks the next
     * createIfResumed.
     */
    fun releaseSession() {
        try {
            mediaSession?.release()
        } catch (e: Exception) {
            AppLog.e("PlayerScreen", "Failed to release MediaSession: ${e.message}", null)
        }
        mediaSession = null
    }

    /**
     * Runs while the player screen is up: restores the resume point of each item, saves on play,
     * pause and settled seeks, mirrors the player state and keeps the media session.
     */
    suspend fun run() = coroutineScope {
        // Null emissions are dropped, so the current player stays attached until another player
        // arrives or run is cancelled.
        val players = session.player.filterNotNull()
        val observer = ProgressTrackerObserver(this@ProgressTracker, players)
        launch { watchLaunchState(this@ProgressTracker) }
        launch { observer.observeSeeking(this) { session.launchState.contentId } }
        launch { observer.observePlayWhenReady(this) { ProgressTrackerPlaybackCollector(this@ProgressTracker).collect(it) } }
        launch {
            // collectLatest cancels and waits for the previous block, so its finally removes the
            // old listener and releases the old session before the new player is set up.
            players.collectLatest { player ->
                val playerListener = ProgressTrackerPlayerListener(noisySuppressUntilMs, this@ProgressTracker, player)
                listener = playerListener
                attachedPlayer = player
                // The tracker's state is seeded from the player's current values before its
                // listener is added, which hears only later changes.
                _playerPlaybackState.value = player.playbackState
                _playerPlayWhenReady.value = player.playWhenReady
                player.addListener(playerListener)
                createIfResumed(player)
                try {
                    awaitCancellation()
                } finally {
                    player.removeListener(playerListener)
                    releaseSession()
                }
            }
        }
    }

    /**
     * Saves nothing when the duration is zero or less, when the item is live, or when the content
     * id, type or name (title as fallback) is missing. Position and duration are truncated to
     * whole seconds; for example, 65_900 ms becomes 65.
     */
    fun saveProgress(player: ExoPlayer, saveType: String?) {
        val launchState = session.launchState
        val streamIndex = session.currentStreamIndex
        val nextEpisodeLastStream = saveInputs.nextEpisodeLastStream()
        val thresholdCeilingSec = saveInputs.thresholdCeilingSec()
        if (player.duration <= 0L || player.isCurrentMediaItemLive) return
        // Trailers and tv items skip this filter. Example: a 90_000 ms clip is not saved, and
        // neither is a 10-minute video whose best reported bitrate is 400_000. A video that
        // reports no bitrate is still saved.
        if (!launchState.isTrailer && launchState.contentType != "tv") {
            // Skip clips shorter than two minutes and streams below 500 kbps
            val videoFormat = player.videoFormat
            val averageBitrate = videoFormat?.averageBitrate?.takeIf { it > 0 }
            val peakBitrate = videoFormat?.peakBitrate?.takeIf { it > 0 }
            val bitrate = listOfNotNull(averageBitrate, peakBitrate).maxOrNull()
            if (player.duration < 120_000L || (bitrate != null && bitrate < 500_000)) return
        }
        val contentId = launchState.contentId ?: return
        val contentType = launchState.contentType ?: return
        val itemName = launchState.itemName ?: launchState.title ?: return
        val positionSec = player.currentPosition / 1000
        val durationSec = player.duration / 1000
        // This is null when the current index falls outside allStreams.
        val streamKey = launchState.allStreams.getOrNull(streamIndex)?.let { streamKey(it) }
        val lastStream = buildLastStream(launchState.currentStream, contentId, true)
        libraryViewModel.saveProgress(
            contentId,
            saveType,
            positionSec,
            contentType,
            launchState.parentId,
            itemName,
            launchState.poster,
            launchState.metaPreview?.derivedAge,
            durationSec,
            thresholdCeilingSec,
            launchState.videos.orEmpty(),
            nextEpisodeLastStream,
            streamIndex,
            streamKey,
            lastStream
        )
    }
}
