/*
 * Three no-argument callbacks for the update dialog, each acting on AppViewModel. One starts the
 * update, one drops the current offer and resets the download state to Idle, and one resets it to
 * Idle before starting again.
 */
package app.selvivia.androidtv

import app.selvivia.androidtv.data.DownloadState
import app.selvivia.androidtv.ui.AppViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Callbacks invoked when the user interacts with the update-available dialog.
 */
internal class CheckForUpdate(
    private val appViewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        appViewModel.startUpdate()
    }
}

internal class DismissUpdate(
    private val appViewModel: AppViewModel,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Remember the dismissed version so it isn't offered again
        val update = appViewModel._updateAvailable.value
        // Records the offered version name before clearing the offer; with no offer, only the
        // resets below run.
        if (update != null) {
            appViewModel.dismissedVersionName = update.versionName
        }
        appViewModel._updateAvailable.value = null
        (appViewModel.appUpdateManager.state as MutableStateFlow<DownloadState>).value = DownloadState.Idle
    }
}

internal class RetryUpdate(
    private val appViewModel: AppViewModel,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (appViewModel.appUpdateManager.state as MutableStateFlow<DownloadState>).value = DownloadState.Idle
        // Called after the reset, so the update starts from Idle.
        appViewModel.startUpdate()
    }
}
