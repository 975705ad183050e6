/*
 * Pairs each player setting's current value with a callback that reports a new value for it, so
 * one object carries both the state and its change handlers. The fields are read-only, so calling
 * a callback never changes this instance; showing the new value requires a new instance built with
 * it.
 */
package app.selvivia.androidtv.ui.player

import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.PlayerControlEntry
import app.selvivia.androidtv.domain.model.StatusLinePosition

/**
 * Because this is a data class, equals and copy cover the lambda fields too, and lambdas compare
 * by reference. Two instances with equal values but newly created callbacks are therefore unequal.
 */
data class PlayerSettingsCallbacks(
    val controls: List<PlayerControlEntry>,
    val landing: String,
    val onControlsChange: (List<PlayerControlEntry>) -> Unit,
    val onLandingChange: (String) -> Unit,
    val seekConfirmEnabled: Boolean,
    val bingeWatching: Boolean,
    val stillWatchingThreshold: Int,
    val nextVideoPopupDuration: Int,
    val skipIntroEnabled: Boolean,
    val streamFallbackEnabled: Boolean,
    val streamFallbackDelay: Int,
    val onSeekConfirmChange: (Boolean) -> Unit,
    val onBingeWatchingChange: (Boolean) -> Unit,
    val onStillWatchingThresholdChange: (Int) -> Unit,
    val onNextVideoPopupDurationChange: (Int) -> Unit,
    val onSkipIntroChange: (Boolean) -> Unit,
    val onStreamFallbackChange: (Boolean) -> Unit,
    val onStreamFallbackDelayChange: (Int) -> Unit,
    val audioOutputMode: AudioOutputMode,
    val onAudioOutputModeChange: (AudioOutputMode) -> Unit,
    val trickplayEnabled: Boolean,
    val showLogoInPlayer: Boolean,
    val showCurrentTime: Boolean,
    val showEndTime: Boolean,
    val showContentAdvisory: Boolean,
    val statusLine: StatusLinePosition,
    val dimWhitesInHdr: Boolean,
    val onTrickplayChange: (Boolean) -> Unit,
    val onShowLogoInPlayerChange: (Boolean) -> Unit,
    val onShowCurrentTimeChange: (Boolean) -> Unit,
    val onShowEndTimeChange: (Boolean) -> Unit,
    val onShowContentAdvisoryChange: (Boolean) -> Unit,
    val onStatusLineChange: (StatusLinePosition) -> Unit,
    val onDimWhitesInHdrChange: (Boolean) -> Unit,
)
