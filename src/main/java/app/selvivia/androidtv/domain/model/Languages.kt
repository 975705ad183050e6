/*
 * Holds a fixed table of supported languages and the lookups built from it. Track codes resolve
 * case-insensitively through entryByTrackCode to a canonical tag or a locale-based label. The same
 * table, sorted by localized name, feeds the option lists, which put the "none" and "original"
 * sentinels ahead of real languages. Everything is built once, when the object is first accessed.
 */
package app.selvivia.androidtv.domain.model

import java.util.Locale

object Languages {
    val entries: List<LanguageEntry> = listOf(
        LanguageEntry("en", setOf("en", "eng")),
        LanguageEntry("es", setOf("es", "spa")),
        LanguageEntry("pt", setOf("pt", "por")),
        LanguageEntry("pt-BR", setOf("pob", "pt-br")),
        LanguageEntry("fr", setOf("fr", "fre", "fra")),
        LanguageEntry("de", setOf("de", "ger", "deu")),
        LanguageEntry("zh", setOf("zh", "chi", "zho")),
        LanguageEntry("ja", setOf("ja", "jpn")),
        LanguageEntry("ko", setOf("ko", "kor")),
        LanguageEntry("ru", setOf("ru", "rus")),
        LanguageEntry("it", setOf("it", "ita")),
        LanguageEntry("ar", setOf("ar", "ara")),
        LanguageEntry("hi", setOf("hi", "hin")),
        LanguageEntry("nl", setOf("nl", "dut", "nld")),
        LanguageEntry("pl", setOf("pl", "pol")),
        LanguageEntry("tr", setOf("tr", "tur")),
        LanguageEntry("sv", setOf("sv", "swe")),
        LanguageEntry("no", setOf("no", "nor", "no-nob", "no-nno")),
        LanguageEntry("da", setOf("da", "dan")),
        LanguageEntry("fi", setOf("fi", "fin")),
        LanguageEntry("he", setOf("he", "heb")),
        LanguageEntry("el", setOf("el", "gre", "ell")),
        LanguageEntry("cs", setOf("cs", "cze", "ces")),
        LanguageEntry("sk", setOf("sk", "slo", "slk")),
        LanguageEntry("hu", setOf("hu", "hun")),
        LanguageEntry("ro", setOf("ro", "rum", "ron")),
        LanguageEntry("th", setOf("th", "tha")),
        LanguageEntry("vi", setOf("vi", "vie")),
        LanguageEntry("id", setOf("id", "ind", "ms-ind")),
        LanguageEntry("ms", setOf("ms", "may", "msa")),
        LanguageEntry("bs", setOf("bs", "bos", "hbs-bos")),
        LanguageEntry("hr", setOf("hr", "hrv", "hbs-hrv")),
        LanguageEntry("sr", setOf("sr", "srp", "hbs-srp")),
        LanguageEntry("bg", setOf("bg", "bul")),
        LanguageEntry("si", setOf("si", "sin")),
        LanguageEntry("te", setOf("te", "tel")),
        LanguageEntry("uk", setOf("uk", "ukr")),
        LanguageEntry("lt", setOf("lt", "lit")),
        LanguageEntry("et", setOf("et", "est")),
        LanguageEntry("bn", setOf("bn", "ben")),
        LanguageEntry("mr", setOf("mr", "mar")),
        LanguageEntry("ta", setOf("ta", "tam")),
        LanguageEntry("ml", setOf("ml", "mal")),
    )

    /** Case-insensitive lookup by canonical tag. */
    val entryByLowercaseTag = entries.associateBy { it.tag.lowercase() }
    /**
     * Flattens every entry's lowercased track codes into one map; if two entries shared a code,
     * toMap would keep the later one. For example, "POB" becomes "pob" and resolves to pt-BR.
     */
    val entryByTrackCode = entries.flatMap { e -> e.trackCodes.map { it.lowercase() to e } }.toMap()

    val noneOption = Language("none")
    val originalOption = Language("original")

    /**
     * Sorted by names in the default locale at initialization, so the order ignores later locale
     * changes; a null name sorts first under compareBy.
     */
    private val languages = entries
        .map { Language(it.tag) }
        .sortedWith(compareBy { it.localizedDisplayName() })

    /**
     * Audio lists offer both sentinels, subtitle lists only "none"; each secondary list is the
     * same instance as its preferred list.
     */
    val audioPreferredLanguages = listOf(noneOption, originalOption) + languages
    val audioSecondaryLanguages = audioPreferredLanguages
    val subtitlePreferredLanguages = listOf(noneOption) + languages
    val subtitleSecondaryLanguages = subtitlePreferredLanguages

    /**
     * Lowercases the input first, so "ENG" and "eng" both give "en"; unknown codes give null.
     */
    fun bcp47TagForTrackCode(trackCode: String): String? {
        return entryByTrackCode[trackCode.lowercase()]?.tag
    }

    /**
     * The label comes from the canonical tag, not the raw code, so "fre" and "fra" get the same
     * name; an empty display name becomes null.
     */
    fun labelForTrackCode(trackCode: String): String? {
        val entry = entryByTrackCode[trackCode.lowercase()] ?: return null
        val label = Locale.forLanguageTag(entry.tag).getDisplayName(Locale.getDefault())
        return label.ifEmpty { null }
    }
}
