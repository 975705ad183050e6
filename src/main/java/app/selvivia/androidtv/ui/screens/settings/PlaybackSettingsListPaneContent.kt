/*
 * Hosts the playback settings list in a single LazyColumn and passes every value, callback and
 * focus input except modifier, unchanged, to playbackSettingsLazyContent, which emits the rows.
 * The pane keeps no state of its own: each displayed value comes from the caller and each change
 * goes back through its callback. The list therefore only reflects a change once the caller
 * recomposes this pane with the new value. Focus inputs pass through the same way, with
 * onRowFocused carrying row ids out and focusTargetTitle and the two requesters coming in.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * The parameters are in a different order from playbackSettingsLazyContent's, so the forwarding
 * call below relies on named arguments; adding a setting means adding it to both signatures and to
 * that call.
 */
@Composable
fun PlaybackSettingsListPane(
    audioLanguageDisplay: String,
    audioTrackDisplay: String,
    onAudioLanguageClick: () -> Unit,
    onAudioTrackClick: () -> Unit,
    subtitleTrackDisplay: String,
    videoDisplay: String,
    onSubtitleTrackClick: () -> Unit,
    onVideoClick: () -> Unit,
    preferHdr: Boolean,
    onPreferHdrChange: (Boolean) -> Unit,
    preferDolbyVision: Boolean,
    onPreferDolbyVisionChange: (Boolean) -> Unit,
    advancedVideoEnabled: Boolean,
    onAdvancedVideoChange: (Boolean) -> Unit,
    spdifPassThroughEnabled: Boolean,
    onSpdifPassThroughChange: (Boolean) -> Unit,
    maxAudioChannels: Int,
    onMaxAudioChannelsChange: (Int) -> Unit,
    subtitleScale: Int,
    onSubtitleScaleChange: (Int) -> Unit,
    customSubtitleStyle: Boolean,
    onCustomSubtitleStyleChange: (Boolean) -> Unit,
    alwaysSpatialize: Boolean,
    onAlwaysSpatializeChange: (Boolean) -> Unit,
    audioOutputDisplay: String,
    onAudioOutputClick: () -> Unit,
    tunnelModeEnabled: Boolean,
    onTunnelModeChange: (Boolean) -> Unit,
    autoDeinterlace: Int,
    onAutoDeinterlaceChange: (Int) -> Unit,
    aboutDisplay: String,
    onAboutClick: () -> Unit,
    hardwareDecodingEnabled: Boolean,
    onHardwareDecodingModeChange: (Boolean) -> Unit,
    libassQuality: Int,
    onLibassQualityChange: (Int) -> Unit,
    // Focus
    onNavigateLeft: () -> Unit,
    focusTargetTitle: String?,
    audioFocusRequester: FocusRequester?,
    fallbackFocusRequester: FocusRequester?,
    onRowFocused: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // No LazyListState is passed, so LazyColumn uses its default remembered state and the scroll
    // position is held inside this call rather than by the caller; modifier is the only parameter
    // not forwarded to the rows.
    LazyColumn(modifier = modifier) {
        // Runs in LazyColumn's list scope, where playbackSettingsLazyContent adds items; it is not
        // composable itself, so it only registers the rows, and they are composed as they come
        // into view.
        playbackSettingsLazyContent(
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            fallbackFocusRequester = fallbackFocusRequester,
            audioLanguageDisplay = audioLanguageDisplay,
            onAudioLanguageClick = onAudioLanguageClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
            audioTrackDisplay = audioTrackDisplay,
            onAudioTrackClick = onAudioTrackClick,
            subtitleTrackDisplay = subtitleTrackDisplay,
            onSubtitleTrackClick = onSubtitleTrackClick,
            videoDisplay = videoDisplay,
            onVideoClick = onVideoClick,
            preferHdr = preferHdr,
            onPreferHdrChange = onPreferHdrChange,
            preferDolbyVision = preferDolbyVision,
            onPreferDolbyVisionChange = onPreferDolbyVisionChange,
            advancedVideoEnabled = advancedVideoEnabled,
            onAdvancedVideoChange = onAdvancedVideoChange,
            maxAudioChannels = maxAudioChannels,
            onMaxAudioChannelsChange = onMaxAudioChannelsChange,
            audioOutputDisplay = audioOutputDisplay,
            onAudioOutputClick = onAudioOutputClick,
            spdifPassThroughEnabled = spdifPassThroughEnabled,
            onSpdifPassThroughChange = onSpdifPassThroughChange,
            subtitleScale = subtitleScale,
            onSubtitleScaleChange = onSubtitleScaleChange,
            customSubtitleStyle = customSubtitleStyle,
            onCustomSubtitleStyleChange = onCustomSubtitleStyleChange,
            autoDeinterlace = autoDeinterlace,
            onAutoDeinterlaceChange = onAutoDeinterlaceChange,
            alwaysSpatialize = alwaysSpatialize,
            onAlwaysSpatializeChange = onAlwaysSpatializeChange,
            libassQuality = libassQuality,
            onLibassQualityChange = onLibassQualityChange,
            tunnelModeEnabled = tunnelModeEnabled,
            onTunnelModeChange = onTunnelModeChange,
            hardwareDecodingEnabled = hardwareDecodingEnabled,
            onHardwareDecodingModeChange = onHardwareDecodingModeChange,
            aboutDisplay = aboutDisplay,
            onAboutClick = onAboutClick,
        )
    }
}
