/*
 * Runs one of two library updates for a single title, chosen by variant: 0 stamps droppedAt, and
 * any other value stamps inLibraryAt. Both paths read the item from the repository and write back
 * a copy stamped with the current time in epoch seconds. They then push that same copy through
 * syncService, but only when a device token and an active profile with a non-empty profileKey
 * exist. The local write comes before the push, so a skipped or failed push still leaves the stamp
 * stored locally.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import kotlinx.coroutines.flow.first

internal class LibraryViewModelDropShowLambda(
    private val viewModel: LibraryViewModel,
    private val imdbId: String,
    private val variant: Int,
) {
    public suspend fun invokeSuspend() {
        when (variant) {
            0 -> {
                val existing: LibraryItem? = viewModel.libraryRepository.getItem(imdbId)
                // Variant 0 does nothing for a missing item or for any type other than "series".
                if (existing != null && existing.type == "series") {
                    // Integer division by 1000 turns milliseconds into whole seconds, e.g.
                    // 1700000000999 becomes 1700000000.
                    val ts: Long = System.currentTimeMillis() / 1000
                    val stampedItem: LibraryItem = existing.copy(
                        droppedAt = ts,
                    )
                    viewModel.libraryRepository.upsertItem(stampedItem)

                    val token: String? = viewModel.userSettingsRepository.deviceToken.first()
                    val profile: Profile? = viewModel.userSettingsRepository.activeProfile.first()
                    if (profile != null && profile.profileKey != null && token != null && profile.profileKey.length > 0) {
                        viewModel.syncService.pushLibraryItem(profile.profileKey, token, stampedItem)
                    }
                }
            }

            else -> {
                // A missing item ends the call before any write or push.
                val existing: LibraryItem = viewModel.libraryRepository.getItem(imdbId) ?: return
                val ts: Long = System.currentTimeMillis() / 1000
                val stampedItem: LibraryItem = existing.copy(
                    inLibraryAt = ts,
                )
                viewModel.libraryRepository.upsertItem(stampedItem)

                val token: String? = viewModel.userSettingsRepository.deviceToken.first()
                val profile: Profile? = viewModel.userSettingsRepository.activeProfile.first()
                if (profile != null && profile.profileKey != null && token != null && profile.profileKey.length > 0) {
                    viewModel.syncService.pushLibraryItem(profile.profileKey, token, stampedItem)
                }
            }
        }
    }
}
