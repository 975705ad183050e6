/*
 * Maps a language code to a capitalized display name in the default locale, or null.
 */
package app.selvivia.androidtv.domain.model

import java.util.Locale

data class Language(val code: String) {
    fun localizedDisplayName(): String? {
        if (code == "none" || code == "original") return null
        val locale = Locale.forLanguageTag(code)
        val displayName = locale.getDisplayName(Locale.getDefault())
        // Unknown tags come back as the code itself, which counts as no name.
        if (displayName.isNotEmpty() && displayName != code) {
            return displayName.replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }
        return null
    }
}
