/*
 * Runs the view model's startup steps and two network checks. One check publishes an app update
 * unless the user already dismissed that version. The other fetches the hub screen and turns the
 * API result into a Kotlin Result.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.network.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Defaults are set up first, then device registration, then queued crash reports are sent.
 */
internal suspend fun AppViewModel.startupSequence() {
    repository.ensureDefaults()
    ensureDeviceRegistered()
    flushPendingCrashReports()
}

internal suspend fun AppViewModel.flushRegistrationFailures() {
    registrationFailureReporter.flushQueued()
}

internal suspend fun AppViewModel.checkAppUpdate() {
    val update = withContext(Dispatchers.IO) {
        appUpdateManager.checkForUpdate(platform)
    } ?: return
    // A version the user already dismissed is never published again.
    if (update.versionName == dismissedVersionName) return
    _updateAvailable.value = update
}

internal suspend fun AppViewModel.fetchHubScreen(): Result<Map<String, Any>> {
    // A missing or empty token fails at once, before any network request.
    val token = repository.deviceToken.first()
        ?.takeIf { it.isNotEmpty() }
        ?: return Result.failure(Exception("Not authenticated"))
    return when (val result = withContext(Dispatchers.IO) { httpClient.getHubScreen(token) }) {
        is ApiResult.Success -> Result.success(result.data)
        else -> Result.failure(Exception(describeFailure(result)))
    }
}
