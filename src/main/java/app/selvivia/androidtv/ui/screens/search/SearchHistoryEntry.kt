/*
 * Decodes stored search-history strings. Text with the "sug:1:" prefix is parsed as JSON into a
 * Suggestion. Anything else falls back to a Lexical entry holding the raw string. Also title-cases
 * suggestion text for display.
 */
package app.selvivia.androidtv.ui.screens.search

import kotlinx.serialization.json.Json

internal val historyJson =
    Json {
        ignoreUnknownKeys = true
        isLenient = false
    }

internal fun decodeHistoryEntry(raw: String): HistoryEntry =
    if (raw.startsWith("sug:1:")) {
        // A malformed payload never throws: the whole raw string, prefix included, becomes a
        // Lexical entry.
        runCatching {
            historyJson.decodeFromString(
                HistoryEntry.Suggestion.serializer(),
                raw.removePrefix("sug:1:"),
            )
        }.getOrElse { HistoryEntry.Lexical(raw) }
    } else {
        HistoryEntry.Lexical(raw)
    }

internal fun isSuggestionEntry(raw: String): Boolean = decodeHistoryEntry(raw) is HistoryEntry.Suggestion

private val TITLE_CASE_MINOR_WORDS =
    setOf(
        "a",
        "an",
        "and",
        "as",
        "at",
        "but",
        "by",
        "for",
        "from",
        "in",
        "into",
        "nor",
        "of",
        "off",
        "on",
        "onto",
        "or",
        "per",
        "the",
        "to",
        "up",
        "via",
        "vs",
        "with",
    )

/**
 * For example, "the lord of the rings" becomes "The Lord of the Rings": minor words stay lower
 * case except in first position. Empty words from double spaces are kept.
 */
internal fun String.toSuggestionDisplayCase(): String =
    split(' ')
        .mapIndexed { index, word ->
            val lower = word.lowercase()
            when {
                index != 0 && lower in TITLE_CASE_MINOR_WORDS -> lower

                word.isEmpty() -> word

                else -> word.replaceFirstChar { it.titlecaseChar() }
            }
        }.joinToString(" ")
