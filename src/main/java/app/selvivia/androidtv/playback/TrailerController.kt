/*
 * Resolves a playable trailer for a PlaybackSession and keeps the session's autoplay URL, the
 * player's media source and several StateFlows in step with it. run() starts three collectors in
 * one coroutine scope and suspends until they end. One clears retry bookkeeping for each new video
 * id, one resolves a placeholder autoplay URL through TrailerService, and one swaps the player to
 * an MP4 URL when needsMp4Fallback turns true. Resolution feeds the fallback through
 * currentVideoId, source and durationMs. Any failure sets error, after which resolve skips all
 * later URL changes.
 */
package app.selvivia.androidtv.playback

import android.content.Context
import android.util.Log
import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.selvivia.androidtv.data.TrailerService
import app.selvivia.androidtv.network.DiagnosticReporter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Owns the trailer concerns of playback: playable URL resolution, 403 retry state,
 * the separate audio URL for video-only formats, and the MP4 fallback.
 *
 * [_loading] starts true for trailer launches whose [PlaybackSession.autoplayUrl] is
 * still a placeholder, and is set back to false once resolution or the fallback ends.
 */
class TrailerController(
    private val session: PlaybackSession,
    private val trailerService: TrailerService,
    private val isTrailerLaunch: Boolean,
    private val pendingLoadLog: AtomicBoolean,
    private val mediaSourceFactory: DefaultMediaSourceFactory,
    private val context: Context,
    private val diagnosticReporter: DiagnosticReporter,
) {
    /**
     * Set from the resolved trailer and passed through unchanged; the MP4 fallback clears it to
     * null.
     */
    private val _audioUrl = MutableStateFlow<String?>(null)
    val audioUrl: StateFlow<String?> = _audioUrl.asStateFlow()
    /**
     * Only ever set to true in this class; once true, resolve returns early for every later
     * autoplay URL.
     */
    private val _error = MutableStateFlow(false)
    val error: StateFlow<Boolean> = _error.asStateFlow()
    /**
     * True while a trailer URL is being resolved. Starts true for trailer launches with a
     * placeholder autoplay URL.
     */
    private val _loading = MutableStateFlow(
        isTrailerLaunch && isAutoplayPlaceholder(session.autoplayUrl),
    )
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    /** Indices of tracks that have already failed. */
    val failedTrackIndices = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Reset to 0 for each non-null video id and after a successful MP4 fallback.
     */
    val retry403Count = MutableStateFlow(0)
    /**
     * Starts at -1, and a successful MP4 fallback puts it back to -1.
     */
    val currentTrackIndex = MutableStateFlow(-1)
    /** Set to request an MP4 fallback attempt. */
    val needsMp4Fallback = MutableStateFlow(false)
    /** True while an MP4 fallback is in progress. */
    val fallbackInProgress = MutableStateFlow(false)
    /**
     * Written by resolve; it drives the reset collector in run and is the id fallbackToMp4 looks
     * up.
     */
    val currentVideoId = MutableStateFlow<String?>(null)
    /**
     * Kept from resolution so the fallback can pass it to applyMediaSource as the provider.
     */
    private val _source = MutableStateFlow<String?>(null)
    val source: StateFlow<String?> = _source.asStateFlow()
    /**
     * Kept from resolution and passed unchanged to applyMediaSource during the fallback.
     */
    private val _durationMs = MutableStateFlow<Long?>(null)
    val durationMs: StateFlow<Long?> = _durationMs.asStateFlow()
    /** True once MP4 fallback has been applied; prevents re-entry. */
    private val usingMp4Fallback = MutableStateFlow(false)

    suspend fun run() = coroutineScope {
        launch {
            // A new video starts with a clean retry state.
            currentVideoId.collectLatest { videoId ->
                if (videoId != null) {
                    // A null id leaves the sets and counters as they are.
                    failedTrackIndices.value = emptySet()
                    retry403Count.value = 0
                }
            }
        }
        launch {
            // collectLatest cancels an in-flight resolve when the URL changes, and
            // distinctUntilChanged stops a repeated identical URL from resolving twice.
            snapshotFlow { session.autoplayUrl }
                .distinctUntilChanged()
                .collectLatest { autoplay -> resolve(isTrailerLaunch, autoplay) }
        }
        launch {
            // The fallback writes false back into this flow, which re-emits and returns at once at
            // the guard.
            needsMp4Fallback.collectLatest { needed -> fallbackToMp4(needed) }
        }
    }

    @OptIn(UnstableApi::class)
    private suspend fun fallbackToMp4(restartJob: Boolean) {
        // For example, a second true after a successful fallback returns here, because
        // usingMp4Fallback is never reset.
        if (!restartJob || !session.launchState.isTrailer || usingMp4Fallback.value) return
        val videoId = currentVideoId.value ?: run {
            Log.e("TrailerDebug", "No videoId for MP4 fallback")
            fallbackInProgress.value = false
            _error.value = true
            return
        }

        // Throws IllegalStateException when the session has no player yet; nothing here catches
        // it, so it leaves run's scope.
        val player: ExoPlayer = checkNotNull(session.player.value)

        // Covers the getMp4Url call; it is cleared after both the success and failure branches.
        _loading.value = true

        trailerService.getMp4Url(videoId).onSuccess { mp4Trailer ->
            usingMp4Fallback.value = true
            failedTrackIndices.value = emptySet()
            needsMp4Fallback.value = false
            fallbackInProgress.value = false
            retry403Count.value = 0
            currentTrackIndex.value = -1
            _audioUrl.value = null

            // The session URL is updated first, so the URL collector sees the MP4 URL rather than
            // a placeholder.
            session.updateAutoplayUrl(mp4Trailer.url)
            // Flags the shared AtomicBoolean so its other holder knows a new load is pending.
            pendingLoadLog.set(true)

            applyMediaSource(
                player = player,
                mediaSourceFactory = mediaSourceFactory,
                context = context,
                diagnosticReporter = diagnosticReporter,
                url = mp4Trailer.url,
                audioUrl = null,
                launchState = session.launchState,
                provider = _source.value,
                durationMs = _durationMs.value,
            )

            // prepare loads the new source and setPlayWhenReady starts playback once it is ready.
            player.prepare()
            player.setPlayWhenReady(true)

        }.onFailure { e ->
            Log.e("TrailerDebug", "MP4 fallback failed: ${e.message}")
            fallbackInProgress.value = false
            _error.value = true
        }

        _loading.value = false
    }

    /**
     * restartJob receives isTrailerLaunch, so non-trailer launches never resolve.
     */
    private suspend fun resolve(restartJob: Boolean, autoplay: String?) {
        val state = session.launchState

        Log.d("TrailerDebug", "PlayerScreen: LaunchedEffect triggered")
        // A null autoplay URL is checked as an empty string.
        Log.d("TrailerDebug", "PlayerScreen: isPlaceholder=${isAutoplayPlaceholder(autoplay.orEmpty())}")
        Log.d("TrailerDebug", "PlayerScreen: error=${_error.value}")

        // Resolution runs only for a trailer launch with a placeholder URL and no earlier error.
        if (
            !restartJob ||
            !isAutoplayPlaceholder(autoplay.orEmpty()) ||
            _error.value
        ) {
            Log.d("TrailerDebug", "PlayerScreen: Skipping trailer resolution (conditions not met)")
            return
        }

        // Without an IMDb id or content type, resolution stops and flags an error.
        val trailerImdbId = state.trailerImdbId ?: run {
            Log.e("TrailerDebug", "PlayerScreen: trailerImdbId is null, aborting")
            _error.value = true
            _loading.value = false
            return
        }

        // The item name is preferred, and the title is used when it is null.
        val trailerTitle = state.itemName ?: state.title
        val trailerContentType = state.contentType ?: run {
            Log.e("TrailerDebug", "PlayerScreen: contentType is null, aborting")
            _error.value = true
            _loading.value = false
            return
        }
        Log.d("TrailerDebug", "PlayerScreen: Calling TrailerService.getPlayableTrailer()")
        Log.d("TrailerDebug", "PlayerScreen:   trailerImdbId=$trailerImdbId")
        Log.d("TrailerDebug", "PlayerScreen:   trailerTitle=$trailerTitle")
        Log.d("TrailerDebug", "PlayerScreen:   contentType=$trailerContentType")
        Log.d("TrailerDebug", "PlayerScreen:   year=${state.year}")
        Log.d("TrailerDebug", "PlayerScreen:   season=${state.trailerSeason}")

        _loading.value = true
        try {
            trailerService.getPlayableTrailer(
                type = trailerContentType,
                id = trailerImdbId,
                title = trailerTitle,
                season = state.trailerSeason,
            ).onSuccess { trailer ->
                Log.d("TrailerDebug", "PlayerScreen: TrailerService SUCCESS!")
                Log.d("TrailerDebug", "PlayerScreen:   format=${trailer.format}")
                Log.d("TrailerDebug", "PlayerScreen:   source=${trailer.source}")
                Log.d(
                    "TrailerDebug",
                    "PlayerScreen:   playableUrl=${trailer.url.take(100)}",
                )
                _audioUrl.value = trailer.audioUrl
                _source.value = trailer.source
                _durationMs.value = trailer.durationMs
                // Once this real URL goes back into the session, the URL collector calls resolve
                // again and skips, because the URL is no longer a placeholder.
                session.updateAutoplayUrl(trailer.url)
                // Setting the id also triggers the retry reset in run.
                currentVideoId.value = trailer.videoId
                _loading.value = false
            }.onFailure { e ->
                // TrailerService returns a cancellation as a failure; it is thrown on as one here.
                currentCoroutineContext().ensureActive()
                Log.e(
                    "TrailerDebug",
                    "PlayerScreen: TrailerService FAILED - ${e.message}",
                    e,
                )
                _error.value = true
                _loading.value = false
            }
        } catch (e: CancellationException) {
            _loading.value = false
            throw e
        } catch (e: Exception) {
            Log.e(
                "TrailerDebug",
                "PlayerScreen: EXCEPTION calling TrailerService: ${e.message}",
                e,
            )
            _error.value = true
            _loading.value = false
        }
    }


}
