package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * Latest app version as reported by the backend.
 *
 * `latestVersionCode`, `latestVersionName` and `apkUrl` are required; the
 * optional `platforms` map holds additional per-platform version entries.
 */
@Serializable
data class AppVersionResponse(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkUrl: String,
    val platforms: Map<String, AppVersionEntry>? = null,
)
