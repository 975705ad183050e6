/*
 * Supplies the player screen's composable content as a function object that the Compose runtime
 * calls with a composer and a changed bitmask. It holds the screen's collaborators, callbacks,
 * fixed flags and many state holders. On each call it hands all of them, plus the composer and
 * bitmask, to playerScreenLambda133 without reading or altering any of them itself. The mutable
 * holders, such as controlsVisible, seekPosition, isScrubbing and the menu flags, are passed by
 * reference. So writes made inside the callee are seen by every other holder of the same state
 * objects.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.state.PresentationState

import app.selvivia.androidtv.domain.model.SkipSegment
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.trickplay.TrickplayLoader
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * Plain values such as useTvLayout, contentId, isMuted and the callbacks are fixed when the
 * instance is built, so changing them needs a new instance. State and MutableState holders instead
 * carry live values that the callee reads during composition and that can change without
 * rebuilding this object. Several holders are themselves nullable, for example activeSkipSegment,
 * audioTracks, subtitleTracks, selectedTrack, resumeTarget and showInfo. The callee must therefore
 * cope with the holder being absent, not just its value being null.
 */
internal class PlayerScreenLambda1(
    val useTvLayout: Boolean,
    val context: Context,
    val trickplayLoader: TrickplayLoader?,
    val exoPlayer: ExoPlayer?,
    val listNode: LockFreeLinkedListNode,
    val scope: CoroutineScope,
    val onBack: () -> Unit,
    val controlsEnabled: Boolean,
    val playbackFacade: PlaybackFacade,
    val subtitleViewModel: SubtitleViewModel?,
    val onClose: () -> Unit,
    val onSelect: (Any?) -> Unit,
    val video: Video?,
    val settingsViewModel: SettingsViewModel,
    val contentId: String,
    val hideOverlay: Boolean,
    val isMuted: Boolean,
    activity: Activity,
    val contentScale: ContentScale,
    val presentationState: PresentationState,
    val controlsVisible: MutableState<Boolean>,
    val position: State<Long>,
    val duration: State<Long>,
    val bufferedPosition: State<Long>,
    val seekPosition: MutableState<Long>,
    val isScrubbing: MutableState<Boolean>,
    val trickplayFrame: State<ImageBitmap?>,
    val skipSegment: MutableState<SkipSegment?>,
    val activeSkipSegment: State<SkipSegment?>?,
    val subtitleCues: State<List<*>?>,
    val showSubtitleMenu: MutableState<Boolean>,
    val showAudioMenu: MutableState<Boolean>,
    val audioTracks: State<List<*>?>?,
    val subtitleTracks: State<List<*>?>?,
    val selectedTrack: State<String?>?,
    val addonAction: MutableState<String>,
    val addonActionState: State<AddonActionState?>,
    val episodes: State<Int>,
    val currentEpisodeIndex: ParcelableSnapshotMutableIntState,
    val pendingSeek: MutableState<Long>,
    val resumeTarget: State<Long?>?,
    val showEpisodePicker: MutableState<Boolean>,
    val showSettings: MutableState<Boolean>,
    val showInfo: MutableState<Boolean>?,
    playbackProgress: ParcelableSnapshotMutableFloatState,
    thumbnailState: MutableState<ImageBitmap?>,
    fallbackNode: LockFreeLinkedListNode,
    val playbackSpeed: State<Float>,
    val volume: State<Float>,
    val isBuffering: State<Boolean>,
    val errorMessage: State<String?>,
    val isEnded: State<Boolean>,
    val isFrameRateMatched: State<Boolean>,
    val nextEpisode: State<Video?>,
    val previousEpisode: State<Video?>,
    val hasNextEpisode: State<Boolean>,
    val hasPreviousEpisode: State<Boolean>,
    val pendingNode: LockFreeLinkedListNode,
    val playerReady: State<Boolean>,
    val trickplayEnabled: State<Boolean>,
    val sleepTimer: State<*>
) : Function2<GapComposer, Int, Unit> {
    // Compose invokes this with the composer of the current composition and the changed bitmask.
    // Neither is inspected here, so how the callee treats the bitmask decides what work is skipped
    // or repeated on recomposition.
    override fun invoke(
        composer: GapComposer,
        changed: Int
    ) {
        // Arguments bind by name, so their order here is free, but each name must match a
        // parameter of playerScreenLambda133 and each type must fit it. Nullable holders and the
        // nullable trickplayLoader, exoPlayer, subtitleViewModel and video are forwarded without
        // null checks, which leaves that handling to the callee. A field added to this class has
        // no effect until it is also passed in this call.
        playerScreenLambda133(
            useTvLayout = useTvLayout,
            context = context,
            trickplayLoader = trickplayLoader,
            exoPlayer = exoPlayer,
            listNode = listNode,
            scope = scope,
            onBack = onBack,
            controlsEnabled = controlsEnabled,
            playbackFacade = playbackFacade,
            subtitleViewModel = subtitleViewModel,
            onClose = onClose,
            onSelect = onSelect,
            video = video,
            settingsViewModel = settingsViewModel,
            contentId = contentId,
            hideOverlay = hideOverlay,
            isMuted = isMuted,
            contentScale = contentScale,
            presentationState = presentationState,
            controlsVisible = controlsVisible,
            position = position,
            duration = duration,
            bufferedPosition = bufferedPosition,
            seekPosition = seekPosition,
            isScrubbing = isScrubbing,
            trickplayFrame = trickplayFrame,
            skipSegment = skipSegment,
            activeSkipSegment = activeSkipSegment,
            subtitleCues = subtitleCues,
            showSubtitleMenu = showSubtitleMenu,
            showAudioMenu = showAudioMenu,
            audioTracks = audioTracks,
            subtitleTracks = subtitleTracks,
            selectedTrack = selectedTrack,
            addonAction = addonAction,
            addonActionState = addonActionState,
            episodes = episodes,
            currentEpisodeIndex = currentEpisodeIndex,
            pendingSeek = pendingSeek,
            resumeTarget = resumeTarget,
            showEpisodePicker = showEpisodePicker,
            showSettings = showSettings,
            showInfo = showInfo,
            playbackSpeed = playbackSpeed,
            volume = volume,
            isBuffering = isBuffering,
            errorMessage = errorMessage,
            isEnded = isEnded,
            isFrameRateMatched = isFrameRateMatched,
            nextEpisode = nextEpisode,
            previousEpisode = previousEpisode,
            hasNextEpisode = hasNextEpisode,
            hasPreviousEpisode = hasPreviousEpisode,
            pendingNode = pendingNode,
            playerReady = playerReady,
            trickplayEnabled = trickplayEnabled,
            sleepTimer = sleepTimer,
            composer = composer,
            changed = changed
        )
    }
}
