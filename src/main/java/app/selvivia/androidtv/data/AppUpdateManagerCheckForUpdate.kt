/*
 * Asks the backend for version info on the IO dispatcher and builds an AppUpdate for the given
 * platform, returning null for any non-success result, a missing platform entry or a blank APK
 * URL.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkForUpdate(program: AppUpdateManager, platform: String): AppUpdate? {
    val backendHttpClient = program.backendHttpClient
    val versionResponse =
        when (val result = withContext(Dispatchers.IO) { backendHttpClient.getAppVersion() }) {
            is ApiResult.Success -> result.data
            else -> return null
        }
    val currentCode = program.currentVersionCode
    val platformInfo = versionResponse.platforms?.get(platform) ?: return null
    val latestCode = platformInfo.latestVersionCode
    // Only a strictly newer code counts: current 12 with latest 12 gives null, while latest 13
    // goes on.
    if (latestCode <= currentCode) return null
    val downloadUrl = platformInfo.apkUrl
    if (downloadUrl.isBlank()) return null
    return AppUpdate(
        latestCode,
        platformInfo.latestVersionName,
        downloadUrl
    )
}
