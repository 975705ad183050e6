/*
 * Coordinates one trailer attempt. startAttempt launches a fetch job and a watchdog job on the
 * session that is current at that moment. The fetch result chooses between in-app playback,
 * hand-off to the YouTube app, or failure. PlayerEventListener and PlayerWebViewClient call back
 * into close, fail, handOff and report. The terminal paths mark the session finished, and close
 * and fail return early on a finished session, so only the first ending takes effect. report sends
 * at most one non-supplemental diagnostic per session, and exit calls onExit at most once.
 */
package app.selvivia.androidtv.playback.trailer

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

import androidx.lifecycle.LifecycleEventObserver

import app.selvivia.androidtv.data.TrailerService
import app.selvivia.androidtv.domain.model.TrailerPlayer
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.TrailerVideo
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.transportNames
import app.selvivia.androidtv.utils.webViewPackageLabel

import java.net.Inet6Address

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject


/**
 * Drives an embedded YouTube trailer: fetches the videos, plays them in the
 * WebView or hands them off to the YouTube app, and reports the outcome.
 */
internal class TrailerEmbedEngine(
    private val appContext: Context,
    private val trailerService: TrailerService,
    private val diagnosticReporter: DiagnosticReporter,
    private val launchState: PlayerLaunchState?,
    player: TrailerPlayer,
    private val scope: CoroutineScope,
    private val onFailure: (EmbedFailure) -> Unit,
    private val onExit: () -> Unit,
) {
    var resumeObserver: LifecycleEventObserver? = null

    var resumeOnReturn = false

    val onPlaying: () -> Unit = {}

    /**
     * Every attempt starts as attempt 1 with no video yet.
     */
    var session: EmbedSession = EmbedSession(attempt = 1, video = null)

    /**
     * This guards exit, because close, handOff and back can each reach it.
     */
    private var exited = false

    /**
     * These are the jobs of the latest startAttempt, cancelled when the next one begins.
     */
    private var attemptJobs: List<Job> = emptyList()

    /**
     * This is resolved once at construction: a non-null handler from youTubeHandler counts as an
     * installed YouTube app. handOff asks again with the real video id.
     */
    val youTubeAvailable: Boolean =
        youTubeHandler(
            appContext = appContext,
            videoId = "x",
        ) != null

    /**
     * The effective mode: without a detected YouTube app every mode falls
     * back to SelviVia.
     */
    val mode: TrailerPlayer =
        when {
            // Because of this fallback, later checks for YOUTUBE_APP or SELVIVIA_THEN_YOUTUBE_APP
            // are only true when youTubeAvailable.
            youTubeAvailable -> player
            else -> TrailerPlayer.SELVIVIA
        }

    /** Starts the fetch and watchdog jobs for the current [session], cancelling earlier ones. */
    fun startAttempt() {
        attemptJobs.forEach { it.cancel() }
        // Both jobs capture this session, so even if session is replaced later, each job acts only
        // on its own attempt.
        val current = session
        attemptJobs =
            listOf(
                scope.launch {
                    // If a video is already set, the fetch is skipped, but the watchdog below
                    // still runs.
                    if (current.video != null) return@launch
                    val state = launchState
                    // This check covers both a null launchState and one that is not a trailer.
                    if (state?.isTrailer != true) {
                        AppLog.w(
                            tag = LOG_TAG,
                            message = "no trailer launch state — closing",
                            throwable = null,
                        )
                        // The report comes first and marks the session reported, so the
                        // "abandoned" report inside close is dropped by the dedupe.
                        report(current, "no_launch_state", null, null, supplemental = false)
                        close(current)
                        return@launch
                    }
                    val imdbId = state.trailerImdbId
                    val type = state.contentType
                    if (imdbId == null || type == null) {
                        // This path uses fail rather than close, so the caller learns of it
                        // through onFailure.
                        fail(
                            current,
                            "no_launch_state",
                            "launch state missing imdbId=$imdbId type=$type",
                            handOffVideo = null,
                        )
                        return@launch
                    }
                    AppLog.w(
                        tag = LOG_TAG,
                        message = "open imdbId=$imdbId type=$type season=${state.trailerSeason} year=${state.year} mode=${mode.id} attempt=${current.attempt}",
                        throwable = null,
                    )
                    // itemName is preferred, and title is used only when itemName is null.
                    val title = state.itemName ?: state.title
                    val fetch =
                        trailerService.fetchTrailerVideos(
                            imdbId = imdbId,
                            title = title,
                            type = type,
                            year = state.year,
                            season = state.trailerSeason,
                        )
                    fetch
                        .onSuccess { response ->
                            // YOUTUBE_APP hands off any video, playable or not;
                            // the in-app modes hand off only unplayable stubs.
                            val playable = response.videos.firstOrNull()
                            // anyVideo falls back to the same unplayable entry as stub. For
                            // example, with no playable videos and unplayable entries A (reason
                            // "unavailable") and B (reason "x"), both anyVideo and stub are B.
                            val anyVideo =
                                response.videos.firstOrNull()
                                    ?: response.unplayable.firstOrNull { it.reason != "unavailable" }
                            val stub = response.unplayable.firstOrNull { it.reason != "unavailable" }
                            // The watchdog, back or a player error may end the session during the
                            // fetch. In that case the result is dropped.
                            if (current.finished) return@onSuccess
                            when {
                                mode == TrailerPlayer.YOUTUBE_APP -> {
                                    when {
                                        // The hand-off reason is the video's own reason, or "mode"
                                        // when that is null.
                                        anyVideo != null -> handOff(current, anyVideo, anyVideo.reason ?: "mode", supplemental = false)
                                        else -> fail(current, "no_videos", response.reason ?: "no videos", handOffVideo = null)
                                    }
                                }

                                playable != null -> {
                                    current.video = playable
                                    current.startIfReady()
                                }

                                mode == TrailerPlayer.SELVIVIA_THEN_YOUTUBE_APP && stub != null -> {
                                    handOff(current, stub, stub.reason ?: "mode", supplemental = false)
                                }

                                else -> {
                                    // The stub is offered only when a YouTube app exists. This
                                    // also covers SELVIVIA mode chosen while the app is installed.
                                    fail(current, "no_videos", response.reason ?: "no videos", stub.takeIf { youTubeAvailable })
                                }
                            }
                        }.onFailure { error ->
                            fail(current, "fetch_error", "fetch: ${error.message}", handOffVideo = null)
                        }
                },
                // Fails the attempt if the player never reaches PLAYING.
                scope.launch {
                    // The 15 s is counted from startAttempt, not from onReady.
                    delay(WATCHDOG_MS)
                    // sawPlaying is set only by the first PLAYING state. If back or another path
                    // already finished the session, fail does nothing.
                    if (!current.sawPlaying) {
                        // The message records whether the fetch had set a video and whether the
                        // player had become ready.
                        val why = "watchdog: no PLAYING within ${WATCHDOG_MS}ms (video=${current.video != null}, ready=${current.player != null})"
                        fail(current, "watchdog", why, handOffVideo = null)
                    }
                },
            )
    }

    /** Closes the current session, or exits if it has already finished. */
    fun back() {
        val current = session
        // Both branches end in exit, since close calls exit itself. The finished branch covers
        // sessions ended by fail, which calls onFailure instead of exit.
        if (current.finished) exit() else close(current)
    }

    /** Dismisses the embed, reporting `abandoned` if playback never started. */
    fun close(current: EmbedSession) {
        // Repeated closes, for example from ENDED and then a trim tick, do nothing after the
        // first.
        if (current.finished) return
        current.finished = true
        AppLog.w(
            tag = LOG_TAG,
            message = "close attempt=${current.attempt} +${current.elapsedMs()}ms",
            throwable = null,
        )
        // Because of report's dedupe, "abandoned" is sent only if nothing was reported earlier.
        if (!current.sawPlaying) {
            report(current, "abandoned", null, null, supplemental = false)
        }
        exit()
    }

    /**
     * Seeks by [deltaS] seconds from the last known position, clamped at zero.
     */
    fun seekBy(deltaS: Float) {
        val current = session
        // Seeking does nothing until the player is ready.
        val ready = current.player ?: return
        var target = current.positionS + deltaS
        if (target < 0f) target = 0f
        // positionS is updated at once, so repeated presses add up before the next onCurrentSecond
        // tick. For example, 10 s with -30 gives 0.
        current.positionS = target
        ready.seekTo(target)
    }

    /** Reports the failure and passes it to [onFailure]. */
    fun fail(
        current: EmbedSession,
        outcome: String,
        detail: String?,
        handOffVideo: TrailerVideo?,
    ) {
        // Only the first terminal call wins, and later failures are ignored.
        if (current.finished) return
        current.finished = true
        current.handOff = handOffVideo
        // The video's own reason takes precedence over detail. A stub with reason "r" and detail
        // "no videos" stores "r".
        current.handOffReason = handOffVideo?.reason ?: detail
        AppLog.w(
            tag = LOG_TAG,
            message = "fail: $outcome ($detail) attempt=${current.attempt} +${current.elapsedMs()}ms",
            throwable = null,
        )
        // Nothing is sent if the session already reported, for example "playing" before a later
        // error.
        report(current, outcome, detail, null, supplemental = false)
        onFailure(
            EmbedFailure(
                outcome = outcome,
                reason = detail ?: outcome,
                canOpenInYouTube = handOffVideo != null,
            ),
        )
    }

    /**
     * Hands [video] off to the YouTube app. If no app takes it, a
     * [supplemental] hand-off just exits; any other fails the attempt.
     */
    fun handOff(
        current: EmbedSession,
        video: TrailerVideo,
        why: String,
        supplemental: Boolean,
    ) {
        // The video is set before launching, so the report below carries its id and source.
        current.video = video
        val id = video.id
        val found = youTubeHandler(appContext, id)
        val handler =
            when {
                found != null -> {
                    try {
                        appContext.startActivity(watchIntent(id))
                        found
                    } catch (error: ActivityNotFoundException) {
                        AppLog.w(
                            tag = LOG_TAG,
                            message = "YouTube hand-off: no activity for $id: ${error.message}",
                            throwable = null,
                        )
                        null
                    } catch (error: SecurityException) {
                        AppLog.w(
                            tag = LOG_TAG,
                            message = "YouTube hand-off refused for $id: ${error.message}",
                            throwable = null,
                        )
                        null
                    }
                }

                else -> null
            }
        if (handler == null) {
            // A non-supplemental hand-off that finds no app falls through to fail. The session is
            // not yet finished here, so fail proceeds, but it offers no further hand-off.
            if (supplemental) exit() else fail(current, "youtube_app_failed", "YouTube app: nothing took $id", handOffVideo = null)
            return
        }
        // The session is marked finished only once an activity has actually started.
        current.finished = true
        AppLog.w(
            tag = LOG_TAG,
            message = "hand-off $id source=${video.source} ($why) via $handler attempt=${current.attempt} +${current.elapsedMs()}ms",
            throwable = null,
        )
        // A supplemental report bypasses the once-per-session dedupe.
        report(current, "youtube_app", why, handler, supplemental = supplemental)
        exit()
    }

    /** Exits at most once. */
    fun exit() {
        if (exited) return
        exited = true
        onExit()
    }

    /**
     * Sends the `trailer_embed` diagnostic once per session; [supplemental]
     * reports skip that dedupe and carry `supplemental: true`.
     */
    fun report(
        current: EmbedSession,
        outcome: String,
        detail: String?,
        handler: String?,
        supplemental: Boolean,
    ) {
        // A supplemental report still sets reported, which blocks a later non-supplemental one.
        if (current.reported && !supplemental) return
        current.reported = true
        val extra =
            buildJsonObject {
                put("outcome", JsonPrimitive(outcome))
                // A null detail, video id or source is sent as JSON null rather than left out.
                // Only handler and supplemental are omitted when absent.
                put("error", JsonPrimitive(detail))
                put("elapsed_ms", JsonPrimitive(current.elapsedMs()))
                put("attempt", JsonPrimitive(current.attempt))
                put("video_id", JsonPrimitive(current.video?.id))
                put("source", JsonPrimitive(current.video?.source))
                put("webview", JsonPrimitive(webViewPackageLabel()))
                put(
                    "play_services",
                    JsonPrimitive(
                        try {
                            // This is the installed Google Play services version name. Any
                            // exception, such as the package being missing, gives null.
                            appContext.packageManager
                                .getPackageInfo("com.google.android.gms", 0)
                                .versionName
                        } catch (_: Exception) {
                            null
                        },
                    ),
                )
                put(
                    "transport",
                    JsonPrimitive(
                        try {
                            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                            val caps = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
                            // transportNames pairs a transport constant with a name. The first
                            // pair the active network has gives the value, so the list order
                            // decides when a network has several transports.
                            caps?.let { c -> transportNames.firstOrNull { c.hasTransport(it.first) }?.second }
                        } catch (_: Exception) {
                            null
                        },
                    ),
                )
                put(
                    "ipv6_global",
                    JsonPrimitive(
                        try {
                            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                            val link = cm?.activeNetwork?.let { cm.getLinkProperties(it) }
                            // Global unicast addresses are 2000::/3.
                            link
                                ?.linkAddresses
                                ?.any { a ->
                                    a.address is Inet6Address && (a.address.address[0].toInt() and 0xE0) == 0x20
                                }
                        } catch (_: Exception) {
                            null
                        },
                    ),
                )
                put(
                    "ipv6_setting",
                    JsonPrimitive(
                        try {
                            // This sends the raw global setting string, which is null when the
                            // setting is unset or cannot be read.
                            Settings.Global.getString(appContext.contentResolver, "ipv6_enabled")
                        } catch (_: Exception) {
                            null
                        },
                    ),
                )
                handler?.let { put("handler", JsonPrimitive(it)) }
                if (supplemental) put("supplemental", JsonPrimitive(true))
            }
        // The diagnostic is sent without a profile key.
        diagnosticReporter.report(eventType = DIAGNOSTIC_KIND, payload = extra, profileKey = null)
    }

    internal companion object {
        const val LOG_TAG = "TrailerEmbed"
        const val WATCHDOG_MS = 15_000L
        const val DIAGNOSTIC_KIND = "trailer_embed"
    }
}
