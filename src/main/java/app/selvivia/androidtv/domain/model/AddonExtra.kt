/*
 * Serializable record of one named extra, with its option strings and whether it is required.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoded input omit options or isRequired, giving an empty list and false.
 */
@Serializable
data class AddonExtra(
    val name: String,
    val options: List<String> = emptyList(),
    val isRequired: Boolean = false,
)
