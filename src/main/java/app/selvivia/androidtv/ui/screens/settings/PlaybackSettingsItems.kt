/*
 * Builds the playback settings list as lazy-list items: section headers, then picker, toggle and
 * slider rows, each keyed by a fixed string. Three local helpers wrap the row composables so that
 * every row reports its key through onFocusedKey when focused and calls onBack when left. The key
 * the caller last saved comes back as focusedKey, and the row with that key gets
 * pendingFocusRequester, which lets the caller restore focus to it. Toggle rows receive focusedKey
 * and pendingFocusRequester directly and handle that matching themselves.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R

/**
 * The rows of the playback list pane, in order: audio, subtitles, autoplay, trailers, stream
 * fallback. Each row reports its key through [onFocusedKey]; the row whose key is [focusedKey]
 * gets [pendingFocusRequester], and the first row gets [focusRequester] otherwise. Left on any row
 * calls [onBack].
 */
internal fun LazyListScope.playbackSettingsItems(
    preferredAudioLabel: String,
    secondaryAudioLabel: String,
    onPreferredAudioClick: () -> Unit,
    onSecondaryAudioClick: () -> Unit,
    preferredSubtitleLabel: String,
    secondarySubtitleLabel: String,
    onPreferredSubtitleClick: () -> Unit,
    onSecondarySubtitleClick: () -> Unit,
    cleanSdhSubtitles: Boolean,
    onCleanSdhSubtitlesChange: (Boolean) -> Unit,
    subtitlesOnlyForForeignAudio: Boolean,
    onSubtitlesOnlyForForeignAudioChange: (Boolean) -> Unit,
    bingeWatching: Boolean,
    onBingeWatchingChange: (Boolean) -> Unit,
    skipIntroEnabled: Boolean,
    onSkipIntroEnabledChange: (Boolean) -> Unit,
    nextVideoPopupDuration: Int,
    onNextVideoPopupDurationChange: (Int) -> Unit,
    stillWatchingThreshold: Int,
    onStillWatchingThresholdChange: (Int) -> Unit,
    autoplayFirstStream: Boolean,
    onAutoplayFirstStreamChange: (Boolean) -> Unit,
    autoplayContinueWatching: Boolean,
    onAutoplayContinueWatchingChange: (Boolean) -> Unit,
    autoplayAddonLabel: String,
    onAutoplayAddonClick: () -> Unit,
    autoplayTrailers: Boolean,
    onAutoplayTrailersChange: (Boolean) -> Unit,
    autoplayTrailerDelay: Int,
    onAutoplayTrailerDelayChange: (Int) -> Unit,
    trailerPlayerLabel: String,
    onTrailerPlayerClick: () -> Unit,
    streamFallbackEnabled: Boolean,
    onStreamFallbackEnabledChange: (Boolean) -> Unit,
    streamFallbackDelay: Int,
    onStreamFallbackDelayChange: (Int) -> Unit,
    onBack: () -> Unit,
    focusedKey: String?,
    focusRequester: FocusRequester,
    pendingFocusRequester: FocusRequester,
    onFocusedKey: (String) -> Unit,
) {
    // A matching key takes priority over first. If focusedKey is "preferred_audio_language", the
    // first row gets pendingFocusRequester and focusRequester goes unattached. A null result means
    // the row attaches no requester.
    fun requesterFor(key: String, first: Boolean = false): FocusRequester? = when {
        key == focusedKey -> pendingFocusRequester
        first -> focusRequester
        else -> null
    }
    // The key is also the lazy item key. LazyColumn rejects a key that is already used, so every
    // row key in this list must be unique.
    fun pickerRow(key: String, titleRes: Int, value: String, onClick: () -> Unit, descriptionRes: Int? = null, first: Boolean = false) =
        item(key) {
            SettingRow(
                title = stringResource(titleRes),
                value = value,
                onClick = onClick,
                description = descriptionRes?.let { stringResource(it) },
                requester = requesterFor(key, first),
                onFocused = { onFocusedKey(key) },
                onMoveLeft = onBack,
            )
        }
    // Toggle rows are never passed focusRequester, so a toggle can only take focus through the
    // pending requester.
    fun toggleRow(key: String, checked: Boolean, onChange: (Boolean) -> Unit) = item(key) {
        PlaybackSettingsToggleItem(key, checked, onChange, onFocusedKey, focusedKey, onBack, pendingFocusRequester)
    }
    // requesterFor is called without first here, so a slider can only get the pending requester.
    fun sliderRow(key: String, titleRes: Int, value: Int, onChange: (Int) -> Unit, range: IntRange, step: Int, format: (Context, Int) -> String, descriptionRes: Int? = null) =
        item(key) {
            // The context is read inside the item's composable scope. The format lambdas need it
            // to resolve their string and plural resources.
            val context = LocalContext.current
            SettingSliderRow(
                title = stringResource(titleRes),
                value = value,
                onValueChange = onChange,
                valueRange = range,
                subtitle = descriptionRes?.let { stringResource(it) },
                step = step,
                formatValue = { format(context, it) },
                focusRequester = requesterFor(key),
                onNavigateLeft = onBack,
                onFocus = { onFocusedKey(key) },
            )
        }

    item { SettingSectionHeader(stringResource(R.string.playback_audio_section)) }
    // The only row marked first, so it is the default focus target when focusedKey names no row.
    pickerRow("preferred_audio_language", R.string.playback_preferred_language, preferredAudioLabel, onPreferredAudioClick, first = true)
    pickerRow("secondary_audio_language", R.string.playback_secondary_language, secondaryAudioLabel, onSecondaryAudioClick)

    item { SettingSectionHeader(stringResource(R.string.playback_subtitles_section)) }
    // These rows reuse the audio rows' title resources. Their distinct keys keep the item keys
    // unique and keep the saved focus separate from the audio rows.
    pickerRow("preferred_subtitle_language", R.string.playback_preferred_language, preferredSubtitleLabel, onPreferredSubtitleClick)
    pickerRow("secondary_subtitle_language", R.string.playback_secondary_language, secondarySubtitleLabel, onSecondarySubtitleClick)
    toggleRow("clean_sdh_subtitles", cleanSdhSubtitles, onCleanSdhSubtitlesChange)
    toggleRow("subtitles_foreign_audio_only", subtitlesOnlyForForeignAudio, onSubtitlesOnlyForForeignAudioChange)

    item { SettingSectionHeader(stringResource(R.string.playback_autoplay_section)) }
    toggleRow("binge_watching", bingeWatching, onBingeWatchingChange)
    toggleRow("skip_intro_enabled", skipIntroEnabled, onSkipIntroEnabledChange)
    // Steps of 5 over 0..120. A value of 0 shows the "off" label; 30 formats the seconds string
    // with 30.
    sliderRow("next_video_popup_duration", R.string.playback_next_video_popup, nextVideoPopupDuration, onNextVideoPopupDurationChange, 0..120, 5,
        { c, v -> if (v == 0) c.getString(R.string.playback_popup_off) else c.getString(R.string.playback_popup_seconds, v) })
    // getQuantityString picks the plural form by v and also formats v into it. So 1 uses the
    // singular form, 3 the plural form, and 0 shows the "never" label instead.
    sliderRow("still_watching_threshold", R.string.playback_still_watching, stillWatchingThreshold, onStillWatchingThresholdChange, 0..10, 1,
        { c, v -> if (v == 0) c.getString(R.string.playback_still_watching_never) else c.resources.getQuantityString(R.plurals.playback_still_watching_episodes, v, v) },
        R.string.playback_still_watching_desc)
    toggleRow("autoplay_first_stream", autoplayFirstStream, onAutoplayFirstStreamChange)
    toggleRow("autoplay_continue_watching", autoplayContinueWatching, onAutoplayContinueWatchingChange)
    // Passes a description resource, so this row shows a description line under its title.
    pickerRow("preferred_autoplay_addon", R.string.playback_preferred_autoplay_addon, autoplayAddonLabel, onAutoplayAddonClick, R.string.playback_preferred_autoplay_addon_desc)

    item { SettingSectionHeader(stringResource(R.string.playback_trailers_section)) }
    toggleRow("autoplay_trailers", autoplayTrailers, onAutoplayTrailersChange)
    // Single steps over 0..60, with 0 shown as the "instant" label.
    sliderRow("autoplay_trailer_delay", R.string.playback_autoplay_trailer_delay, autoplayTrailerDelay, onAutoplayTrailerDelayChange, 0..60, 1,
        { c, v -> if (v == 0) c.getString(R.string.playback_trailer_delay_instant) else c.getString(R.string.playback_trailer_delay_seconds, v) })
    // Opens a picker through the caller's callback, like the language rows. The row only shows the
    // label it is given.
    pickerRow("trailer_player", R.string.playback_trailer_player, trailerPlayerLabel, onTrailerPlayerClick)

    item { SettingSectionHeader(stringResource(R.string.playback_stream_fallback_section)) }
    toggleRow("stream_fallback_enabled", streamFallbackEnabled, onStreamFallbackEnabledChange)
    // Single steps over 0..10, with 0 shown as the "instant" label. As the last item, it is where
    // the list ends when scrolled down.
    sliderRow("stream_fallback_delay", R.string.playback_stream_fallback_delay, streamFallbackDelay, onStreamFallbackDelayChange, 0..10, 1,
        { c, v -> if (v == 0) c.getString(R.string.playback_fallback_delay_instant) else c.getString(R.string.playback_fallback_delay_seconds, v) })
}
