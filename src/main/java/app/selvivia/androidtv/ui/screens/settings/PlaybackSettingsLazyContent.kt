/*
 * Defines the playback settings list as a flat, ordered run of lazy items: a pane header, then
 * sections each opened by a divider and a group header, holding clickable rows, toggles and
 * integer option rows. Three rows are emitted only while a boolean in the same call is true, so
 * the item count ranges from 26 to 29. Every row gets the same focusTargetTitle,
 * audioFocusRequester, onNavigateLeft and onRowFocused, and only the preferred audio language row
 * also gets fallbackFocusRequester. The function holds no state: values come in as parameters and
 * changes go out through the paired callbacks.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

/**
 * A LazyListScope extension rather than a composable, so it can only register items;
 * stringResource and the row composables are therefore called inside each item block, which is
 * composable.
 */
internal fun androidx.compose.foundation.lazy.LazyListScope.playbackSettingsLazyContent(
    focusTargetTitle: String?,
    audioFocusRequester: FocusRequester?,
    fallbackFocusRequester: FocusRequester?,
    audioLanguageDisplay: String,
    onAudioLanguageClick: () -> Unit,
    onNavigateLeft: () -> Unit,
    onRowFocused: (String) -> Unit,
    audioTrackDisplay: String,
    onAudioTrackClick: () -> Unit,
    subtitleTrackDisplay: String,
    onSubtitleTrackClick: () -> Unit,
    videoDisplay: String,
    onVideoClick: () -> Unit,
    preferHdr: Boolean,
    onPreferHdrChange: (Boolean) -> Unit,
    preferDolbyVision: Boolean,
    onPreferDolbyVisionChange: (Boolean) -> Unit,
    advancedVideoEnabled: Boolean,
    onAdvancedVideoChange: (Boolean) -> Unit,
    maxAudioChannels: Int,
    onMaxAudioChannelsChange: (Int) -> Unit,
    audioOutputDisplay: String,
    onAudioOutputClick: () -> Unit,
    spdifPassThroughEnabled: Boolean,
    onSpdifPassThroughChange: (Boolean) -> Unit,
    subtitleScale: Int,
    onSubtitleScaleChange: (Int) -> Unit,
    customSubtitleStyle: Boolean,
    onCustomSubtitleStyleChange: (Boolean) -> Unit,
    autoDeinterlace: Int,
    onAutoDeinterlaceChange: (Int) -> Unit,
    alwaysSpatialize: Boolean,
    onAlwaysSpatializeChange: (Boolean) -> Unit,
    libassQuality: Int,
    onLibassQualityChange: (Int) -> Unit,
    tunnelModeEnabled: Boolean,
    onTunnelModeChange: (Boolean) -> Unit,
    hardwareDecodingEnabled: Boolean,
    onHardwareDecodingModeChange: (Boolean) -> Unit,
    aboutDisplay: String,
    onAboutClick: () -> Unit,
) {
    item { PlaybackSettingsPaneHeader() }
    item { PlaybackSettingsDivider() }
    item { PlaybackSettingsGroupHeader(stringResource(R.string.playback_audio_section)) }
    item {
        // The only row given fallbackFocusRequester, so when focusTargetTitle is null it is the
        // one row here that can take the fallback; the other rows never receive that requester.
        PreferredAudioLanguageItem(
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            fallbackFocusRequester = fallbackFocusRequester,
            audioLanguageDisplay = audioLanguageDisplay,
            onAudioLanguageClick = onAudioLanguageClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    item {
        // rowId values here are all distinct camelCase strings, while the preferred language row
        // matches and reports "preferred_audio_language" inside its own code rather than taking a
        // rowId.
        PlaybackSettingsRowItem(
            title = stringResource(R.string.playback_audio_track),
            value = audioTrackDisplay,
            rowId = "audioTrack",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onClick = onAudioTrackClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // Each later section repeats the divider-then-group-header pair, which adds two items per
    // section to the index count.
    item { PlaybackSettingsDivider() }
    item { PlaybackSettingsGroupHeader(stringResource(R.string.playback_subtitles_section)) }

    // The displayed value is text the caller has already formatted; this builder does not change
    // it.
    item {
        PlaybackSettingsRowItem(
            title = stringResource(R.string.playback_subtitle_track),
            value = subtitleTrackDisplay,
            rowId = "subtitleTrack",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onClick = onSubtitleTrackClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    item {
        PlaybackSettingsRowItem(
            title = stringResource(R.string.playback_video),
            value = videoDisplay,
            rowId = "video",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onClick = onVideoClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // The checked state comes straight from preferHdr; this builder stores nothing, so a flip only
    // shows once the caller handles onPreferHdrChange and supplies the new value.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_hdr_title),
            checked = preferHdr,
            rowId = "preferHdr",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onPreferHdrChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // Dolby Vision is a separate toggle from HDR; nothing here ties the two values together, so
    // any link between them lives with the caller.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_dolby_vision_title),
            checked = preferDolbyVision,
            rowId = "preferDolbyVision",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onPreferDolbyVisionChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    item { PlaybackSettingsDivider() }
    item { PlaybackSettingsGroupHeader(stringResource(R.string.playback_advanced_section)) }

    // Besides setting this toggle, advancedVideoEnabled decides whether the next item exists at
    // all.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_advanced_video_title),
            checked = advancedVideoEnabled,
            rowId = "advancedVideo",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onAdvancedVideoChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // Only shown while the toggle above is on
    if (advancedVideoEnabled) {
        // No item has a key, so items are placed by position. Example: with advancedVideoEnabled
        // false the audio output row is item 14, counting from 0; turning it on inserts this row
        // at 14, pushes audio output to 15 and moves every later item by one.
        item {
            PlaybackSettingsOptionItem(
                title = stringResource(R.string.playback_max_audio_channels),
                currentValue = maxAudioChannels,
                rowId = "maxAudioChannels",
                focusTargetTitle = focusTargetTitle,
                audioFocusRequester = audioFocusRequester,
                onOptionSelected = onMaxAudioChannelsChange,
                onNavigateLeft = onNavigateLeft,
                onRowFocused = onRowFocused,
            )
        }
    }

    // Audio output is emitted whatever the toggle above says, so it always follows the conditional
    // row's slot.
    item {
        PlaybackSettingsRowItem(
            title = stringResource(R.string.playback_audio_output),
            value = audioOutputDisplay,
            rowId = "audioOutput",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onClick = onAudioOutputClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    item { PlaybackSettingsDivider() }
    item { PlaybackSettingsGroupHeader(stringResource(R.string.playback_passthrough_section)) }

    // Its value also gates the subtitleScale row just below.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_spdif_passthrough),
            checked = spdifPassThroughEnabled,
            rowId = "spdifPassThrough",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onSpdifPassThroughChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // subtitleScale is shown only while spdifPassThroughEnabled is true; when false, no item is
    // emitted and onSubtitleScaleChange cannot be reached from this list.
    if (spdifPassThroughEnabled) {
        item {
            PlaybackSettingsOptionItem(
                title = stringResource(R.string.playback_subtitle_scale),
                currentValue = subtitleScale,
                rowId = "subtitleScale",
                focusTargetTitle = focusTargetTitle,
                audioFocusRequester = audioFocusRequester,
                onOptionSelected = onSubtitleScaleChange,
                onNavigateLeft = onNavigateLeft,
                onRowFocused = onRowFocused,
            )
        }
    }

    item { PlaybackSettingsDivider() }
    item { PlaybackSettingsGroupHeader(stringResource(R.string.playback_subtitle_style_section)) }

    // customSubtitleStyle both sets this toggle and decides whether the autoDeinterlace option row
    // below is emitted.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_custom_subtitle_style),
            checked = customSubtitleStyle,
            rowId = "customSubtitleStyle",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onCustomSubtitleStyleChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // With customSubtitleStyle false the list skips this row, so alwaysSpatialize takes the index
    // autoDeinterlace would have had.
    if (customSubtitleStyle) {
        item {
            PlaybackSettingsOptionItem(
                title = stringResource(R.string.playback_auto_deinterlace),
                currentValue = autoDeinterlace,
                rowId = "autoDeinterlace",
                focusTargetTitle = focusTargetTitle,
                audioFocusRequester = audioFocusRequester,
                onOptionSelected = onAutoDeinterlaceChange,
                onNavigateLeft = onNavigateLeft,
                onRowFocused = onRowFocused,
            )
        }
    }

    // The remaining rows are unconditional and keep a fixed order relative to each other.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_always_spatialize),
            checked = alwaysSpatialize,
            rowId = "alwaysSpatialize",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onAlwaysSpatializeChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // libassQuality is passed as a raw Int; the option item gets only the current value and the
    // selection callback, with no list of choices given from here.
    item {
        PlaybackSettingsOptionItem(
            title = stringResource(R.string.playback_libass_quality),
            currentValue = libassQuality,
            rowId = "libassQuality",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onOptionSelected = onLibassQualityChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // Tunnel mode and hardware decoding are independent toggles with the same focus and navigation
    // wiring as every other row.
    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_tunnel_mode),
            checked = tunnelModeEnabled,
            rowId = "tunnelMode",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onTunnelModeChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    item {
        PlaybackSettingsToggleItem(
            title = stringResource(R.string.playback_hardware_decoding),
            checked = hardwareDecodingEnabled,
            rowId = "hardwareDecoding",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onToggle = onHardwareDecodingModeChange,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }

    // About is the last item, with no divider after it; with all three conditional rows shown it
    // sits at index 28, and with none shown at index 25.
    item {
        PlaybackSettingsRowItem(
            title = stringResource(R.string.common_about),
            value = aboutDisplay,
            rowId = "about",
            focusTargetTitle = focusTargetTitle,
            audioFocusRequester = audioFocusRequester,
            onClick = onAboutClick,
            onNavigateLeft = onNavigateLeft,
            onRowFocused = onRowFocused,
        )
    }
}
