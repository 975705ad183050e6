package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/** The continue-watching row's quick settings: what its cards and the hero show. */
@Composable
fun continueWatchingQuickSettings(settings: ProfileSettings, settingsViewModel: SettingsViewModel): RowQuickSettings =
    RowQuickSettings(
        stringResource(R.string.board_continue_watching),
        listOf(
            QuickSettingsSection(
                null,
                listOf(
                    QuickSettingRow.Toggle(
                        "episode_details", stringResource(R.string.quick_settings_episode_details), null,
                        settings.showEpisodeInfoInHero, settingsViewModel::setShowEpisodeInfoInHero,
                    ),
                    QuickSettingRow.Toggle(
                        "unwatched_count", stringResource(R.string.settings_show_unwatched_count), null,
                        settings.showUnwatchedCount,
                    ) { value -> settingsViewModel.updateSettings { it.copy(showUnwatchedCount = value) } },
                    QuickSettingRow.Toggle(
                        "blur_thumbnails", stringResource(R.string.misc_blur_thumbnails), null,
                        settings.blurUnwatchedThumbnails,
                    ) { value -> settingsViewModel.updateSettings { it.copy(blurUnwatchedThumbnails = value) } },
                ),
            ),
        ),
    )
