package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * A payload that omits "enabled" decodes as enabled, so absent means on.
 */
@Serializable
data class DefaultAddonEntry(
    val url: String,
    val enabled: Boolean = true
)
