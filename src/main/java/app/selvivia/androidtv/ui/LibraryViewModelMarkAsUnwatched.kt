/*
 * Resets an item's watch progress locally, then, if a device token and a non-empty profile key
 * exist, pushes the re-read item to sync or deletes it remotely when it is no longer stored.
 */
package app.selvivia.androidtv.ui

import kotlinx.coroutines.flow.first

suspend fun LibraryViewModel.markAsUnwatched(imdbId: String, clearPlayback: Boolean) {
    // Unknown ids return here, before any reset or sync.
    val item = libraryRepository.getItem(imdbId) ?: return
    libraryRepository.resetProgress(imdbId, clearPlayback)

    val syncKey = userSettingsRepository.deviceToken.first()
    val profile = userSettingsRepository.activeProfile.first() ?: return
    val pk = profile.profileKey?.takeIf { it.isNotEmpty() } ?: return

    if (syncKey != null) {
        // Push the reset item, or remove it remotely if it is no longer stored locally.
        val updated  = libraryRepository.getItem(imdbId)
        // Playback override is "clear" only when clearPlayback is true, otherwise null.
        val fullSync = if (clearPlayback) "clear" else null
        if (updated != null) {
            syncService.pushLibraryItem(pk, syncKey, updated,
                fullSync = true,
                playbackOverride = fullSync)
        } else {
            syncService.deleteLibraryItem(pk, syncKey, imdbId, clearLocalProgress = clearPlayback)
        }
    }
}
