/*
 * Hides one title in one of two ways chosen by variant: 0 hands the id to syncService.hideTitle,
 * and any other value adds it to the active profile's hiddenIds setting.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.Profile
import kotlinx.coroutines.flow.first

internal class LibraryViewModelHideTitleLambda(
    private val viewModel: LibraryViewModel,
    private val imdbId: String,
    private val variant: Int,
) {
    public suspend fun invokeSuspend() {
        when (variant) {
            0 -> {
                viewModel.syncService.hideTitle(imdbId)
            }

            else -> {
                // Returns without any change when there is no active profile or the profile has no
                // id.
                val profile: Profile = viewModel.userSettingsRepository.activeProfile.first() ?: return
                val profileId: String = profile.id ?: return
                val userSettingsRepository = viewModel.userSettingsRepository
                // Flagged in the same edit, so they are pushed on the next sync.
                userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                    settings.copy(hiddenIds = settings.hiddenIds + imdbId)
                }
            }
        }
    }
}
