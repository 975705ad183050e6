package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Only url is required; absent fields decode to defaults, with enabled true.
 */
@Serializable
data class Addon(
    val url: String,
    val enabled: Boolean = true,
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val resources: List<String> = emptyList(),
)
