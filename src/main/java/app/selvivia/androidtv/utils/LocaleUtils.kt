package app.selvivia.androidtv.utils

import java.util.Locale

/** Legacy ISO-639 language codes that a [Locale] may still report, mapped to their
 * current forms.
 */
private val LEGACY_ISO_LANGUAGE = mapOf(
    "iw" to "he",   // Hebrew (old code) -> Hebrew
    "in" to "id",   // Indonesian (old code)
    "ji" to "yi",   // Yiddish (old code)
)

/**
 * Whether the device locale is English, or has no usable language code.
 */
fun isEnglishLocale(): Boolean {
    val code = tmdbLanguageCode()
    return code == null || code.startsWith("en")
}

/**
 * Returns the device locale as a "language-COUNTRY" code (or just the language when no
 * 2-letter country is set), or null when the language isn't a 2-letter code.
 */
fun tmdbLanguageCode(): String? {
    val locale = Locale.getDefault()
    val lang = locale.language
    val country = locale.country
    // Empty or three-letter language codes return null, which isEnglishLocale then treats as
    // English.
    if (lang.length != 2 || lang == "und") return null
    val mapped = LEGACY_ISO_LANGUAGE[lang] ?: lang           // normalize legacy/deprecated codes
    // A locale of "in" with country "ID" gives "id-ID". "fr" with no country gives just "fr".
    return if (country.length == 2) "$mapped-$country" else mapped
}
