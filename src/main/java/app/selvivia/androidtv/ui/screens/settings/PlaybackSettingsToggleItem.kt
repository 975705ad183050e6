/*
 * Turns a setting key into one on/off row in a lazy settings list, with a localized title and, for
 * some keys, a localized subtitle. The caller owns the value: `checked` comes in, and changes go
 * back out through `onCheckedChange`. Focus is reported upward by passing the row's own key to
 * `onFocus`. Arrow-key presses are forwarded to `onSelect`. A key that matches no branch draws
 * nothing, so the list can pass keys through without filtering them first.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R

/**
 * This is an extension on `LazyItemScope`, so it is called from inside a lazy list item block. The
 * function keeps no state of its own, and the row shows whatever `checked` the caller passes. If
 * the caller ignores `onCheckedChange`, the row will not change. When `focusedKey` is null or
 * `focusRequester` is left at its null default, no row gets a requester. For example, with
 * `focusedKey` = "trickplay_enabled", the call for "trickplay_enabled" passes the requester, while
 * the call for "use_frosted_ui" passes null. `onSelect` defaults to a no-op, so arrow keys do
 * nothing extra unless the caller supplies it.
 */
@Composable
internal fun LazyItemScope.PlaybackSettingsToggleItem(
    displayKey: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onFocus: (String) -> Unit,
    focusedKey: String?,
    onSelect: () -> Unit = {},
    focusRequester: FocusRequester? = null,
) {
    // Only the row whose key is the one to focus gets the requester.
    val requester = if (focusedKey == displayKey) focusRequester else null
    // Keys are matched by exact, case-sensitive string equality. A misspelled, empty or new key
    // falls to the `else` branch and silently renders no row, so adding a setting needs a new
    // branch here with the exact key. Every branch wires `checked`, `onCheckedChange`, the
    // requester, the focus callback and the arrow-key handler in the same way; only the title and
    // subtitle resources differ. Branches such as "skip_intro_enabled" or
    // "stream_fallback_enabled" pass a subtitle. Others such as "use_frosted_ui" leave it out and
    // fall back on `SettingToggleRow`'s own default for that parameter. The focus lambda captures
    // `displayKey`, so `onFocus` always receives the key of the row that asked.
    when (displayKey) {
        "binge_watching" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_autoplay_next_episode),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_autoplay_next_episode_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "autoplay_first_stream" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_autoplay_first_stream),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_autoplay_first_stream_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "autoplay_trailers" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_autoplay_trailers),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_autoplay_trailers_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "autoplay_continue_watching" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_autoplay_continue_watching),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_autoplay_continue_watching_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "skip_intro_enabled" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_skip_intro_title),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_skip_intro_subtitle),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "seek_confirm_enabled" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_seek_confirm_title),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_seek_confirm_subtitle),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "trickplay_enabled" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_trickplay_title),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_trickplay_subtitle),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_logo_in_player" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_logo_in_player),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_coming_soon_on_posters" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_coming_soon_on_posters),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "dim_whites_in_hdr" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_dim_whites_in_hdr),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_on_home_screen" ->
            SettingToggleRow(
                title = stringResource(R.string.misc_show_on_home_screen),
                subtitle = stringResource(R.string.misc_show_on_home_screen_desc),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "blur_unwatched_thumbnails" ->
            SettingToggleRow(
                title = stringResource(R.string.misc_blur_thumbnails),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_episode_thumbnails" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_episode_thumbnails),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_episode_info_in_hero" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_episode_info_in_hero),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_splash_on_start" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_splash_on_start),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_newly_aired_episodes" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_newly_aired_episodes),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_upcoming_episodes" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_upcoming_episodes),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_unwatched_count" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_unwatched_count),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_ratings_on_posters" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_ratings_on_posters),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_content_advisory" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_content_advisory),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "show_exit_confirmation" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_show_exit_confirmation),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "use_frosted_ui" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_use_frosted_ui),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "stream_fallback_enabled" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_stream_fallback),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_stream_fallback_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "back_scrolls_to_row_start" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_back_scrolls_to_row_start),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "clean_sdh_subtitles" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_clean_sdh_subtitles),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_clean_sdh_subtitles_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "subtitles_foreign_audio_only" ->
            SettingToggleRow(
                title = stringResource(R.string.playback_subtitles_foreign_audio_only),
                checked = checked,
                onCheckedChange = onCheckedChange,
                subtitle = stringResource(R.string.playback_subtitles_foreign_audio_only_desc),
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        "only_indicators_on_focus" ->
            SettingToggleRow(
                title = stringResource(R.string.settings_only_indicators_on_focused_poster),
                checked = checked,
                onCheckedChange = onCheckedChange,
                focusRequester = requester,
                onFocusRequest = { onFocus(displayKey) },
                onArrowKey = onSelect,
            )

        else -> Unit
    }
}
