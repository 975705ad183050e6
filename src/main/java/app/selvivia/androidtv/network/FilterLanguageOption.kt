package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/** Filter option for a language. */
@Serializable
data class FilterLanguageOption(
    val code: String,
    val name: String
)
