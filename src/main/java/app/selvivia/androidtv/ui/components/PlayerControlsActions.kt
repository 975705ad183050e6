package app.selvivia.androidtv.ui.components

/**
 * Groups every player control callback. Data class equality compares each lambda by reference, so
 * building new lambdas makes instances unequal. onSubtitleTrackSelected also accepts null.
 */
data class PlayerControlsActions(
    val onBack: () -> Unit,
    val onAudioTrackChanged: (AudioTrack) -> Unit,
    val onSubtitleTrackSelected: (SubtitleTrack?) -> Unit,
    val onAdjustSubtitleOffset: (Long) -> Unit,
    val onResetSubtitleOffset: () -> Unit,
    val onStartOver: () -> Unit,
    val onNextEpisode: () -> Unit,
    val onStreamsPickerClosed: () -> Unit,
    val onStreamSelected: (StreamEntry, VideoPlayerManager) -> Unit,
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
