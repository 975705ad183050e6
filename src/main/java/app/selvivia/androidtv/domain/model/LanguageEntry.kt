package app.selvivia.androidtv.domain.model

/**
 * Several track codes, e.g. "eng" and "en", resolve to one canonical language.
 */
data class LanguageEntry(
    /** Canonical BCP-47 form. */
    val tag: String,
    /** Track codes that map to this language. */
    val trackCodes: Set<String>,
)
