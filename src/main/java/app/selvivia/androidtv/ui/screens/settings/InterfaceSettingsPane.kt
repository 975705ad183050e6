/*
 * Shows the profile's display and behaviour settings as sections of toggles, sliders and choice
 * rows. Each choice row opens a picker described by one of the `InterfacePicker` values, and the
 * single `picker` state records which one replaces the list; the app language has its own picker
 * behind `languageOpen`. Most writes go through the view model's `updateSettings`, wrapped by the
 * local `update` helper. A few go through dedicated view model methods, the repository, or shared
 * preferences as well. The local `toggle`, `choice` and `percent` helpers keep each row to one
 * line and give every row the same left-arrow handling.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import androidx.lifecycle.viewModelScope

/** A picker of the interface pane: its title, options and the setting it writes. */
private class InterfacePicker(val titleRes: Int, val options: List<Pair<String, Int>>, val selected: (ProfileSettings) -> String, val write: (ProfileSettings, String) -> ProfileSettings)

/**
 * Poster and landscape sizes share CardSizeOption's ids and labels and differ only in which
 * ProfileSettings field they read and copy.
 */
private val POSTER_SIZE = InterfacePicker(R.string.settings_poster_size, CardSizeOption.entries.map { it.id to it.labelRes }, { it.posterSize }) { s, v -> s.copy(posterSize = v) }
private val LANDSCAPE_SIZE = InterfacePicker(R.string.settings_landscape_size, CardSizeOption.entries.map { it.id to it.labelRes }, { it.landscapeSize }) { s, v -> s.copy(landscapeSize = v) }
private val UPCOMING_EPISODES = InterfacePicker(R.string.settings_upcoming_schedule_episodes, UpcomingScheduleEpisodes.entries.map { it.id to it.labelRes }, { it.upcomingScheduleEpisodes }) { s, v -> s.copy(upcomingScheduleEpisodes = v) }
/**
 * The filmography sort ids are plain strings stored as filmographySortOrder. The choice row shows
 * the raw string if the stored value matches none of them.
 */
private val FILMOGRAPHY_SORT = InterfacePicker(
    R.string.misc_filmography_sort,
    listOf("popularity" to R.string.person_sort_popularity, "rating" to R.string.person_sort_rating, "released" to R.string.person_sort_released),
    { it.filmographySortOrder },
) { s, v -> s.copy(filmographySortOrder = v) }
// Written through setTodayEpisodeShowsIn (which restamps today's episodes), not through write.
private val TODAY_EPISODE = InterfacePicker(R.string.settings_today_episode_shows_in, TodayEpisodeShowsIn.entries.map { it.id to it.labelRes }, { it.todayEpisodeShowsIn }) { s, _ -> s }

/**
 * Settings → Interface: how the profile's screens look — posters, episodes, continue watching,
 * the upcoming schedule, the player's overlays, people pages, the app language and general behaviour. Each change
 * goes through [viewModel]'s updateSettings, so it is stored on the profile and marked for sync;
 * "Who's watching?" is a preference of this device. The first row takes focus when [focusIndex]
 * changes while the pane may take focus; left on a row calls [onBack].
 */
@Composable
fun InterfaceSettingsPane(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel,
    focusIndex: Int = 0,
) {
    val settings by viewModel.settings.collectAsState()
    val whosWatching by viewModel.showWhosWatching.collectAsState()
    val shouldFocus = LocalShouldAutoFocus.current
    val firstRow = remember { FocusRequester() }
    // The open picker, or null for the list. Only one picker can be open at a time.
    var picker by remember { mutableStateOf<InterfacePicker?>(null) }
    var languageOpen by remember { mutableStateOf(false) }
    // picker and languageOpen are keys, so closing either picker sends focus to the first row, the
    // app language row. No list state is kept, so the list comes back at its top, where that row
    // is.
    LaunchedEffect(focusIndex, shouldFocus, picker, languageOpen) {
        // A frame on, so the list that comes back when a picker closes is laid out.
        if (shouldFocus && picker == null && !languageOpen) { withFrameNanos { }; runCatching { firstRow.requestFocus() } }
    }

    // Checked before the other pickers. Selecting a tag stores it as appLocaleTag; an empty tag is
    // treated as the system default by the language row below.
    if (languageOpen) {
        AppLanguagePickerPane(
            selectedTag = settings.appLocaleTag,
            onSelect = { tag ->
                viewModel.updateSettings { it.copy(appLocaleTag = tag) }
                languageOpen = false
            },
            onBack = { languageOpen = false },
            modifier = modifier,
        )
        return
    }

    // The open picker highlights open.selected(settings). TODAY_EPISODE is matched by identity and
    // sent to setTodayEpisodeShowsIn; every other picker writes through its write function.
    picker?.let { open ->
        OptionPickerPane(
            title = stringResource(open.titleRes),
            options = open.options.map { (id, label) -> PickerOption(id, stringResource(label)) },
            selectedId = open.selected(settings),
            onSelect = { id ->
                if (open === TODAY_EPISODE) viewModel.setTodayEpisodeShowsIn(id)
                else viewModel.updateSettings { open.write(it, id) }
                picker = null
            },
            onBack = { picker = null },
            modifier = modifier,
        )
        return
    }
    // Lets each row's lambda write copy(...) with the current settings as receiver, so fields
    // named inside it read their stored values at write time.
    val update: (ProfileSettings.() -> ProfileSettings) -> Unit = { change -> viewModel.updateSettings { it.change() } }
    // Only the caller that passes requester receives focus; all toggles send the arrow key to
    // onBack.
    fun LazyListScope.toggle(titleRes: Int, checked: Boolean, subtitleRes: Int? = null, requester: FocusRequester? = null, onChange: (Boolean) -> Unit) = item {
        SettingToggleRow(
            title = stringResource(titleRes),
            checked = checked,
            onCheckedChange = onChange,
            subtitle = subtitleRes?.let { stringResource(it) },
            focusRequester = requester,
            onArrowKey = onBack,
        )
    }
    // Shows the label of the option whose id matches the stored value, or the raw value if none
    // matches.
    fun LazyListScope.choice(open: InterfacePicker, value: String) = item {
        SettingRow(
            title = stringResource(open.titleRes),
            value = open.options.firstOrNull { it.first == value }?.let { stringResource(it.second) } ?: value,
            onClick = { picker = open },
            onMoveLeft = onBack,
        )
    }
    // Sliders over 1 to 99 percent in steps of 1, shown with a percent sign.
    fun LazyListScope.percent(titleRes: Int, value: Int, onChange: (Int) -> Unit) = item {
        SettingSliderRow(
            title = stringResource(titleRes),
            value = value,
            onValueChange = onChange,
            valueRange = 1..99,
            step = 1,
            formatValue = { "$it%" },
            valueWidth = 80,
            onNavigateLeft = onBack,
        )
    }

    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(32.dp)) {
        item { SettingSectionHeader(stringResource(R.string.interface_section_general)) }
        item {
            // An empty tag shows the system-default text. Otherwise the locale is named in its own
            // language with the first letter uppercased for that locale, so "fr" reads as
            // "Français".
            val tag = settings.appLocaleTag
            SettingRow(
                title = stringResource(R.string.interface_app_language),
                value = if (tag.isEmpty()) stringResource(R.string.interface_app_language_system_default)
                else Locale.forLanguageTag(tag).let { it.getDisplayName(it).replaceFirstChar { c -> c.uppercase(it) } },
                onClick = { languageOpen = true },
                requester = firstRow,
                onMoveLeft = onBack,
            )
        }
        // Written straight to the repository on the IO dispatcher rather than through
        // updateSettings, because it is a preference of this device.
        toggle(R.string.interface_show_whos_watching, whosWatching ?: false, R.string.interface_show_whos_watching_desc) { enabled ->
            viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.repository.setShowWhosWatching(enabled) }
        }
        // The splash flag is written both to the profile and to the app_startup preferences.
        // commit writes synchronously, so the value is on disk before the lambda returns.
        toggle(R.string.settings_show_splash_on_start, settings.showSplashOnStart) { v ->
            update { copy(showSplashOnStart = v) }
            // Also kept where the next start reads it before any profile is loaded.
            viewModel.getApplication<Application>().getSharedPreferences("app_startup", 0).edit().putBoolean("show_splash_on_start", v).commit()
        }
        toggle(R.string.settings_show_exit_confirmation, settings.showExitConfirmation) { v -> update { copy(showExitConfirmation = v) } }
        toggle(R.string.settings_use_frosted_ui, settings.useFrostedUi) { v -> update { copy(useFrostedUi = v) } }
        toggle(R.string.settings_back_scrolls_to_row_start, settings.backScrollsToRowStart) { v -> update { copy(backScrollsToRowStart = v) } }

        item { SettingSectionHeader(stringResource(R.string.interface_section_posters)) }
        choice(POSTER_SIZE, settings.posterSize)
        choice(LANDSCAPE_SIZE, settings.landscapeSize)
        toggle(R.string.settings_show_ratings_on_posters, settings.showRatingsOnPosters) { v -> update { copy(showRatingsOnPosters = v) } }
        toggle(R.string.settings_show_coming_soon_on_posters, settings.showComingSoonOnPosters) { v -> update { copy(showComingSoonOnPosters = v) } }
        toggle(R.string.settings_only_indicators_on_focused_poster, settings.onlyShowIndicatorsOnFocusedPoster) { v -> update { copy(onlyShowIndicatorsOnFocusedPoster = v) } }
        toggle(R.string.settings_show_unwatched_count, settings.showUnwatchedCount) { v -> update { copy(showUnwatchedCount = v) } }

        item { SettingSectionHeader(stringResource(R.string.interface_section_episodes)) }
        toggle(R.string.settings_show_episode_thumbnails, settings.showEpisodeThumbnails) { v -> update { copy(showEpisodeThumbnails = v) } }
        // Goes through the view model's own setter rather than update.
        toggle(R.string.settings_show_episode_info_in_hero, settings.showEpisodeInfoInHero, onChange = viewModel::setShowEpisodeInfoInHero)
        toggle(R.string.misc_blur_thumbnails, settings.blurUnwatchedThumbnails) { v -> update { copy(blurUnwatchedThumbnails = v) } }

        item { SettingSectionHeader(stringResource(R.string.interface_section_continue_watching)) }
        // The floor stays below the ceiling.
        percent(R.string.settings_in_progress_percent, settings.inProgressPercent) { v -> update { copy(inProgressPercent = v.coerceAtMost(watchedPercent - 1)) } }
        // Each bound uses the other field's stored value at write time. With watched at 90,
        // dragging in-progress to 95 stores 89; with in-progress at 20, setting watched to 10
        // stores 21.
        percent(R.string.settings_watched_percent, settings.watchedPercent) { v -> update { copy(watchedPercent = v.coerceAtLeast(inProgressPercent + 1)) } }

        item { SettingSectionHeader(stringResource(R.string.interface_section_upcoming_schedule)) }
        toggle(R.string.settings_show_upcoming_episodes, settings.showUpcomingEpisodes) { v -> update { copy(showUpcomingEpisodes = v) } }
        toggle(R.string.settings_show_newly_aired_episodes, settings.showNewlyAiredEpisodes) { v -> update { copy(showNewlyAiredEpisodes = v) } }
        // Opens TODAY_EPISODE, whose selection is routed to setTodayEpisodeShowsIn by the picker
        // above.
        choice(TODAY_EPISODE, settings.todayEpisodeShowsIn)
        choice(UPCOMING_EPISODES, settings.upcomingScheduleEpisodes)

        item { SettingSectionHeader(stringResource(R.string.interface_section_player)) }
        toggle(R.string.playback_trickplay_title, settings.trickplayEnabled, R.string.playback_trickplay_subtitle) { v -> update { copy(trickplayEnabled = v) } }
        toggle(R.string.playback_seek_confirm_title, settings.seekConfirmEnabled, R.string.playback_seek_confirm_subtitle) { v -> update { copy(seekConfirmEnabled = v) } }
        toggle(R.string.settings_show_content_advisory, settings.showContentAdvisory) { v -> update { copy(showContentAdvisory = v) } }
        toggle(R.string.settings_show_logo_in_player, settings.showLogoInPlayer) { v -> update { copy(showLogoInPlayer = v) } }
        toggle(R.string.settings_dim_whites_in_hdr, settings.dimWhitesInHdr) { v -> update { copy(dimWhitesInHdr = v) } }

        item { SettingSectionHeader(stringResource(R.string.misc_section_people)) }
        choice(FILMOGRAPHY_SORT, settings.filmographySortOrder)
    }
}
