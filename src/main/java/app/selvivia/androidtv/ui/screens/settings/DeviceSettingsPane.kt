/*
 * Shows the preferences stored on this device rather than on the profile: playback, HDR handling
 * and audio output. Each preference comes from the view model as a nullable state, and an unset
 * value is shown with a fixed default at the row. Every change goes straight to the view model's
 * setter. Choosing the audio output opens a picker that replaces the list. Because the list state
 * is kept and `backToAudioRow` records where the picker was opened from, focus returns to the
 * audio row when the picker closes rather than to the first row.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus

/**
 * Settings → Device: the preferences of this device rather than of the profile — match frame
 * rate, maximum bitrate, stream timeout, the Dolby Vision / HDR10+ handling, tunneled playback
 * and the audio output. The first row takes focus when [focusIndex] changes while the pane may
 * take focus; left or Back on a row calls [onBack].
 */
@Composable
fun DeviceSettingsPane(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel,
    focusIndex: Int = 0,
) {
    // Null until the preference is set; the row shows it as off.
    val matchFrameRate by viewModel.matchFrameRate.collectAsState()
    // Unset preferences read as the same defaults the view model starts from.
    val maxBitrate by viewModel.maxBitrateMbps.collectAsState()
    val streamTimeout by viewModel.streamTimeoutSeconds.collectAsState()
    val mapDv7 by viewModel.mapDv7ToHevc.collectAsState()
    val stripHdr10Plus by viewModel.stripHdr10Plus.collectAsState()
    val filterDv by viewModel.filterDvWithoutFallback.collectAsState()
    val tunneled by viewModel.tunneledPlayback.collectAsState()
    val audioOutput by viewModel.audioOutputMode.collectAsState()
    val context = LocalContext.current
    val shouldFocus = LocalShouldAutoFocus.current
    // Target of focus when the pane gains it, or after the picker closes without backToAudioRow
    // set.
    val firstRow = remember { FocusRequester() }
    // Target of focus when the audio picker closes, so the user lands on the row they opened it
    // from.
    val audioRow = remember { FocusRequester() }
    // Outlives the picker, so the list comes back scrolled to the picker's row.
    val listState = rememberLazyListState()
    var audioPickerOpen by remember { mutableStateOf(false) }
    // Set by the audio row's click just before the picker opens, and consumed by the focus effect
    // once the picker closes.
    var backToAudioRow by remember { mutableStateOf(false) }
    // audioPickerOpen is a key, so closing the picker reruns the effect. The flag is reset after
    // each request, so a later focusIndex change goes back to the first row.
    LaunchedEffect(focusIndex, shouldFocus, audioPickerOpen) {
        // A frame on, so the list that comes back when the picker closes is laid out; the picker's row takes focus back.
        if (shouldFocus && !audioPickerOpen) { withFrameNanos { }; runCatching { (if (backToAudioRow) audioRow else firstRow).requestFocus() }; backToAudioRow = false }
    }

    // The picker replaces the list, with one option per AudioOutputMode entry. Each option uses
    // the mode's id, which fromId turns back into a mode on selection.
    if (audioPickerOpen) {
        OptionPickerPane(
            title = stringResource(R.string.device_audio_output),
            options = AudioOutputMode.entries.map {
                PickerOption(it.id, stringResource(audioOutputModeLabelRes(it)), description = stringResource(audioOutputModeDescriptionRes(it)))
            },
            selectedId = audioOutput.id,
            onSelect = { id ->
                viewModel.setAudioOutputMode(AudioOutputMode.fromId(id))
                audioPickerOpen = false
            },
            onBack = { audioPickerOpen = false },
            modifier = modifier,
        )
        // Returns early so the list is not composed while the picker shows. listState is still
        // remembered above, so the scroll position is restored.
        return
    }
    // Resolved once and shown on both the match-frame-rate row and the tunneled-playback row.
    val warning = stringResource(R.string.device_setting_warning_unexpected_behavior)
    LazyColumn(modifier = modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(32.dp)) {
        item { SettingSectionHeader(stringResource(R.string.device_section_playback)) }
        item {
            SettingToggleRow(
                title = stringResource(R.string.playback_match_frame_rate),
                checked = matchFrameRate ?: false,
                onCheckedChange = viewModel::setMatchFrameRate,
                subtitle = stringResource(R.string.playback_match_frame_rate_desc),
                warning = warning,
                focusRequester = firstRow,
                onArrowKey = onBack,
            )
        }
        item {
            // When unset, the slider shows 102, the top of its range, which is labelled as the
            // maximum rather than as a number of Mbps. A value of 50 would read through the Mbps
            // string instead.
            SettingSliderRow(
                title = stringResource(R.string.device_max_bitrate),
                value = maxBitrate ?: 102,
                onValueChange = viewModel::setMaxBitrateMbps,
                valueRange = 2..102,
                subtitle = stringResource(R.string.device_max_bitrate_desc),
                step = 2,
                // The top of the range stands for no limit.
                formatValue = {
                    if (it >= 102) context.getString(R.string.device_max_bitrate_max) else context.getString(R.string.device_max_bitrate_mbps, it)
                },
                valueWidth = 80,
                onNavigateLeft = onBack,
            )
        }
        item {
            // Seconds within 5 to 300, in steps of 1; an unset value shows as 30.
            SettingSliderRow(
                title = stringResource(R.string.device_stream_timeout),
                value = streamTimeout ?: 30,
                onValueChange = viewModel::setStreamTimeoutSeconds,
                valueRange = 5..300,
                subtitle = stringResource(R.string.device_stream_timeout_desc),
                step = 1,
                formatValue = { context.getString(R.string.device_stream_timeout_seconds, it) },
                valueWidth = 80,
                onNavigateLeft = onBack,
            )
        }
        item {
            // The only toggle here that reads as on when unset.
            SettingToggleRow(
                title = stringResource(R.string.device_map_dv7_to_hevc),
                checked = mapDv7 ?: true,
                onCheckedChange = viewModel::setMapDv7ToHevc,
                subtitle = stringResource(R.string.device_map_dv7_to_hevc_desc),
                focusRequester = null,
                onArrowKey = onBack,
            )
        }
        item {
            SettingToggleRow(
                title = stringResource(R.string.device_strip_hdr10_plus),
                checked = stripHdr10Plus ?: false,
                onCheckedChange = viewModel::setStripHdr10Plus,
                subtitle = stringResource(R.string.device_strip_hdr10_plus_desc),
                focusRequester = null,
                onArrowKey = onBack,
            )
        }
        item {
            SettingToggleRow(
                title = stringResource(R.string.device_filter_dv),
                checked = filterDv ?: false,
                onCheckedChange = viewModel::setFilterDvWithoutFallback,
                subtitle = stringResource(R.string.device_filter_dv_desc),
                focusRequester = null,
                onArrowKey = onBack,
            )
        }
        item {
            SettingToggleRow(
                title = stringResource(R.string.device_tunneled_playback),
                checked = tunneled ?: false,
                onCheckedChange = viewModel::setTunneledPlayback,
                subtitle = stringResource(R.string.device_tunneled_playback_desc),
                warning = warning,
                focusRequester = null,
                onArrowKey = onBack,
            )
        }
        item {
            // Sets backToAudioRow before opening the picker, so that focus comes back to this row
            // through audioRow.
            SettingRow(
                title = stringResource(R.string.device_audio_output),
                value = stringResource(audioOutputModeLabelRes(audioOutput)),
                onClick = { backToAudioRow = true; audioPickerOpen = true },
                requester = audioRow,
                onMoveLeft = onBack,
            )
        }
    }
}
