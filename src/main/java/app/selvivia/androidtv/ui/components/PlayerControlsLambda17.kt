/*
 * Builds the full-screen overlay of the player controls from shared Compose state. It picks the
 * position to display, which is a pending seek target while seeking or scrubbing and otherwise the
 * live position. It derives a clock, an end-time or live label and a one-line stream quality
 * summary. A header block, a centered pause indicator and the control row are then drawn in that
 * stacking order. The MutableState holders are owned by the caller and forwarded unchanged to
 * PlayerControlsLambda24, which reads and writes them.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.player.PlaybackStreamInfo
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.ResolvedControlRow
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.player.hdrLabel
import coil.util._Collections
import kotlinx.coroutines.delay
import java.util.Date
import java.util.Locale

class PlayerControlsLambda17(
    val playerSettings: PlayerSettingsCallbacks,
    val isLive: Boolean,
    val hideStreamDetails: Boolean,
    val streamInfo: PlaybackStreamInfo?,
    val suppressPauseIndicator: Boolean,
    val pendingSeekSteps: MutableIntState,
    val isScrubbing: MutableState<Boolean>,
    val pendingSeekTarget: MutableLongState,
    val positionMs: MutableLongState,
    val pendingSeekMs: MutableLongState,
    val durationMs: MutableLongState,
    val suggestedTitle: String?,
    val suggestedSubtitle: String?,
    val suggestedStatus: String?,
    val showProgress: Boolean,
    val suggestedLiveBadgeText: String?,
    val pendingRemotePauseIntent: MutableState<Boolean>,
    val subtitleSyncState: SubtitlePlaybackState,
    val subtitleCueState: State<*>,
    val canSeek: Boolean,
    val player: ExoPlayer,
    val focusManager: FocusManager,
    val controlRow: ResolvedControlRow,
    val controlRowFocusRequesters: Map<*, *>,
    val seekFocusRequester: FocusRequester,
    val onSkipRelative: (Int) -> Unit,
    val onPlayPause: () -> Unit,
    val playPauseFocusRequester: FocusRequester,
    val onNextEpisode: () -> Unit,
    val canPause: Boolean,
    val canAdvanceEpisodes: Boolean,
    val onOpenSubtitleSettings: () -> Unit,
    val onOpenPlayerSettings: () -> Unit,
    val bufferedPosition: State<*>,
    val scrubbingPositionMs: MutableState<*>,
    val thumbnailBitmap: State<*>,
    val focusedIndex: MutableIntState,
    val availableAudioTracks: MutableState<*>,
    val availableSubtitleTracks: MutableState<*>,
    val audioMenuBaseOptions: MutableState<*>,
    val subtitleMenuBaseOptions: MutableState<*>,
    val lastInteractionNanos: MutableLongState,
    val showAudioSelector: MutableState<*>,
    val showSubtitleSelector: MutableState<*>,
    val showAudioSettings: MutableState<*>,
    val showSubtitleSettings: MutableState<*>,
    val showPlayerSettings: MutableState<*>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Children of the Box stack in declaration order, so the control row drawn last sits above
        // the header and the pause indicator.
        Box(modifier = Modifier.fillMaxSize()) {
            // While seeking or scrubbing, the pending targets are shown instead of the live position.
            val isSeekPending = pendingSeekSteps.intValue != 0 || isScrubbing.value
            val currentPositionMs = if (isSeekPending) pendingSeekTarget.longValue else positionMs.longValue
            // The two values split only while a seek is pending: one is the pending target and the
            // other the pending seek amount. Otherwise both equal the live position, so the two
            // progress fractions below match.
            val currentPendingSeekMs = if (isSeekPending) pendingSeekMs.longValue else positionMs.longValue
            val progressFraction = rememberScrubProgress(currentPositionMs, durationMs.longValue, isSeekPending)
            val pendingRemoteProgressFraction = rememberScrubProgress(currentPendingSeekMs, durationMs.longValue, isSeekPending)
            val shouldShowClock = playerSettings.showCurrentTime
            // remember keeps the last clock reading across recompositions, so the clock does not
            // reset to the current time on every frame of the position updates.
            val clockTimeMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
            // The effect restarts whenever shouldShowClock flips. When it is false the loop never
            // runs, and the stale time is harmless because longRightInfo is then null.
            LaunchedEffect(shouldShowClock) {
                // Refresh the clock at each minute boundary while it is shown.
                while (shouldShowClock) {
                    clockTimeMs.longValue = System.currentTimeMillis()
                    // The delay runs to the next whole minute; for example, a time 45,000 ms into
                    // a minute waits 15,000 ms, so the displayed minute changes close to when it
                    // actually turns over.
                    delay(60_000L - clockTimeMs.longValue % 60_000L)
                }
            }
            // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, and the same
            // format is used for both the clock and the end time.
            val timeFormat = android.text.format.DateFormat.getTimeFormat(LocalContext.current)
            val longRightInfo = if (shouldShowClock) timeFormat.format(Date(clockTimeMs.longValue)) else null
            // The live label takes priority over the end-time setting, and hideStreamDetails also
            // suppresses the end time.
            val shortRightInfo = if (isLive) {
                stringResource(id = R.string.player_live)
            } else if (!playerSettings.showEndTime) {
                null
            } else {
                if (durationMs.longValue > 0L && !hideStreamDetails) {
                    // The remaining time uses the displayed position, so the end time moves while
                    // scrubbing, and the floor of zero keeps it from going into the past. For
                    // example, a duration of 3,600,000 with a position of 3,000,000 leaves 600,000
                    // ms, giving now plus ten minutes.
                    val remainingMs = (durationMs.longValue - currentPositionMs).coerceAtLeast(0L)
                    val endEpochMs = System.currentTimeMillis() + remainingMs
                    stringResource(id = R.string.player_ends_at, timeFormat.format(Date(endEpochMs)))
                } else {
                    null
                }
            }
            val qualityText = if (hideStreamDetails || streamInfo == null) {
                null
            } else {
                val width = streamInfo.width
                val height = streamInfo.height
                // The larger of the width and height tiers decides the resolution label.
                val resolutionTier = if (width != null && height != null) {
                    // Taking the larger tier labels cropped video by its wider side. For example,
                    // 1920x800 gives width tier 3 and height tier 2 (800 ≥ 700), so it shows as
                    // 1080p.
                    maxOf(
                        when {
                            width >= 3000 -> 5
                            width >= 2400 -> 4
                            width >= 1700 -> 3
                            width >= 1100 -> 2
                            width >= 800 -> 1
                            else -> 0
                        },
                        when {
                            height >= 2000 -> 5
                            height >= 1300 -> 4
                            height >= 1000 -> 3
                            height >= 700 -> 2
                            height >= 460 -> 1
                            else -> 0
                        },
                    )
                } else {
                    null
                }
                val res = if (resolutionTier != null) {
                    when (resolutionTier) {
                        5 -> "4K"
                        4 -> "1440p"
                        3 -> "1080p"
                        2 -> "720p"
                        1 -> "480p"
                        else -> "${width}x${height}"
                    }
                } else {
                    null
                }
                val dynamicRangeText = hdrLabel(streamInfo.hdr, streamInfo.dvProfile)
                // A fallback dynamic range is labeled without a Dolby Vision profile and is listed
                // after the primary label.
                val secondaryDynamicRangeText = streamInfo.hdrFallback?.let { hdrLabel(it, null) }
                val hdr10PlusText = if (streamInfo.hdr10Plus) "HDR10+" else null
                val audioText = when {
                    // The transcoded case wins over the source codec, channels and Atmos flag, so
                    // those fields are ignored then.
                    streamInfo.transcodedToDd -> "DD 5.1"
                    else -> {
                        val codec = streamInfo.audioCodec
                        val channels = streamInfo.audioChannels
                        when {
                            streamInfo.atmos -> "Atmos"
                            codec != null || channels != null -> {
                                val ch = when (channels) {
                                    1 -> "Mono"
                                    2 -> "Stereo"
                                    6 -> "5.1"
                                    8 -> "7.1"
                                    null -> null
                                    else -> "${channels}ch"
                                }
                                val cod = when (codec) {
                                    "Dolby Digital Plus" -> "DD+"
                                    "Dolby TrueHD" -> "TrueHD"
                                    "Dolby Digital" -> "DD"
                                    null -> null
                                    else -> codec
                                }
                                // Codec comes before channels. For example, "Dolby Digital Plus"
                                // with 6 channels gives "DD+ 5.1", and 3 channels alone give
                                // "3ch".
                                listOfNotNull(cod, ch).joinToString(" ").ifBlank { null }
                            }
                            else -> null
                        }
                    }
                }
                // A zero or negative bitrate is dropped like a missing one.
                val bitrateText = streamInfo.streamBitrateBps?.takeIf { it > 0 }?.let { bps ->
                    val mbps = bps / 1_000_000.0
                    // Rates of 10 Mbps and above are truncated to whole numbers, so 25,300,000 bps
                    // shows as "25 Mbps". Lower rates keep one decimal, so 8,500,000 bps shows as
                    // "8.5 Mbps", formatted with the locale from _Collections.withLatinDigits.
                    val formatted = if (mbps >= 10) "${mbps.toInt()} Mbps" else String.format(_Collections.withLatinDigits(Locale.getDefault()), "%.1f Mbps", mbps)
                    formatted
                }
                val metadata = listOfNotNull(
                    res,
                    dynamicRangeText,
                    secondaryDynamicRangeText,
                    hdr10PlusText,
                    audioText,
                    bitrateText,
                )
                // Null parts are skipped by listOfNotNull, and an empty list becomes null so that
                // no empty quality line is passed on.
                metadata.joinToString(" · ").ifEmpty { null }
            }
            // Layout is forced left-to-right for this block, so its order does not mirror in
            // right-to-left locales.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // PlayerControlsLambda23 receives the header text together with the clock, the
                // end-time or live label and the quality summary computed above.
                PlayerControlsLambda23(suggestedTitle, suggestedSubtitle, suggestedStatus, showProgress, suggestedLiveBadgeText, longRightInfo, shortRightInfo, qualityText, playerSettings)()
            }
            CenterPauseIndicator(
                visible = pendingRemotePauseIntent.value ||
                    !suppressPauseIndicator && (pendingSeekSteps.intValue != 0 || isScrubbing.value),
                modifier = Modifier.align(Alignment.Center),
            )
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // PlayerControlsLambda24 gets both positions and both progress fractions, plus the
                // caller's mutable state holders and focus requesters, so the state it changes is
                // seen by this overlay on the next recomposition.
                PlayerControlsLambda24(subtitleSyncState, subtitleCueState, canSeek, qualityText, currentPendingSeekMs, currentPositionMs, progressFraction, pendingRemoteProgressFraction, player, focusManager, controlRow, controlRowFocusRequesters, seekFocusRequester, onSkipRelative, onPlayPause, playPauseFocusRequester, onNextEpisode, canPause, canAdvanceEpisodes, onOpenSubtitleSettings, hideStreamDetails, isLive, onOpenPlayerSettings, bufferedPosition, durationMs, scrubbingPositionMs, thumbnailBitmap, pendingRemotePauseIntent, playerSettings, focusedIndex, availableAudioTracks, availableSubtitleTracks, audioMenuBaseOptions, subtitleMenuBaseOptions, lastInteractionNanos, showAudioSelector, showSubtitleSelector, showAudioSettings, showSubtitleSettings, showPlayerSettings)()
            }
        }
    }
}
