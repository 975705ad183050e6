/*
 * Serializable per-platform version record, the value type of AppVersionResponse's platforms map.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionEntry(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkUrl: String
)
