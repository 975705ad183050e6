package app.selvivia.androidtv.ui.screens.settings

import java.util.Locale

/** Supported BCP-47 tags paired with their language codes; the empty entry is the system default. */
val SUPPORTED_LOCALES: List<Pair<String, String>> = listOf(
    "" to "",
    "ar-SA" to "ar",
    "bg-BG" to "bg",
    "bn-BD" to "bn",
    "bs-BA" to "bs",
    "cs-CZ" to "cs",
    "da-DK" to "da",
    "de-DE" to "de",
    "el-GR" to "el",
    "en-US" to "en",
    "es-ES" to "es",
    "es-MX" to "es",
    "et-EE" to "et",
    "fi-FI" to "fi",
    "fr-FR" to "fr",
    "he-IL" to "he",
    "hi-IN" to "hi",
    "hr-HR" to "hr",
    "hu-HU" to "hu",
    "id-ID" to "id",
    "it-IT" to "it",
    "ja-JP" to "ja",
    "ko-KR" to "ko",
    "lt-LT" to "lt",
    "ml-IN" to "ml",
    "mr-IN" to "mr",
    "ms-MY" to "ms",
    "nl-NL" to "nl",
    "no-NO" to "no",
    "pl-PL" to "pl",
    "pt-BR" to "pt",
    "pt-PT" to "pt",
    "ro-RO" to "ro",
    "ru-RU" to "ru",
    "si-LK" to "si",
    "sk-SK" to "sk",
    "sr-RS" to "sr",
    "sv-SE" to "sv",
    "ta-IN" to "ta",
    "te-IN" to "te",
    "th-TH" to "th",
    "tr-TR" to "tr",
    "uk-UA" to "uk",
    "vi-VN" to "vi",
    "zh-CN" to "zh",
)

/** Display name of the locale in its own language, with the first letter upper-cased. */
fun nativeDisplayName(bcp47Tag: String): String {
    // Tags must use hyphens as in SUPPORTED_LOCALES; an underscore form such as "pt_BR" is not
    // well-formed BCP-47 and would not parse to that region.
    val loc = Locale.forLanguageTag(bcp47Tag)
    // Passing loc both names and cases the locale in its own language, so "pt-BR" becomes
    // "Português (Brasil)" and Turkish casing rules apply; scripts without case stay unchanged.
    return loc.getDisplayName(loc).replaceFirstChar { it.uppercase(loc) }
}
