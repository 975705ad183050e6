/*
 * Inclusive minimum and maximum age, where a null bound leaves that side unlimited.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class AgeRange(
    val minAge: Int? = null,
    val maxAge: Int? = null
)
