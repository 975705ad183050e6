/*
 * A serializable pair of name and value strings; decoding needs both fields.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ExtraValue(
    val name: String,
    val value: String
)
