/*
 * Groups the callbacks that player control components are given, so user actions such as track,
 * subtitle, stream and episode choices, along with seeking, visibility, focus and layout height
 * changes, reach the owner as one value.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.player.AudioTrackInfo

/**
 * Equality of this data class compares each lambda field by reference, so an instance built from
 * freshly created lambdas never equals an earlier one.
 */
data class PlayerControlsActions(
    val onBack: () -> Unit,
    val onAudioTrackChanged: (AudioTrackInfo) -> Unit,
    val onSubtitleTrackSelected: (Subtitle?) -> Unit,
    val onAdjustSubtitleOffset: (Long) -> Unit,
    val onResetSubtitleOffset: () -> Unit,
    val onStartOver: () -> Unit,
    val onNextEpisode: () -> Unit,
    val onStreamsPickerClosed: () -> Unit,
    val onStreamSelected: (Stream, String) -> Unit,
    val onStreamsRefresh: () -> Unit,
    val onToggleZoomMode: () -> Unit,
    val onSeekingChanged: (Boolean) -> Unit,
    val onControlsVisibilityChanged: (Boolean) -> Unit,
    val onBottomChromeHeightChanged: (Int) -> Unit,
    val onModalVisibilityChanged: (Boolean) -> Unit,
    val onPersonClick: (String) -> Unit,
    val onEpisodeSelect: (Int) -> Unit,
    val onSubtitleStyleFocusChanged: (Boolean) -> Unit
)
