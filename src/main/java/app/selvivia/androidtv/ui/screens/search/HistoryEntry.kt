package app.selvivia.androidtv.ui.screens.search

import kotlinx.serialization.Serializable

sealed interface HistoryEntry {
    /**
     * Text shown for the entry, whatever its subtype.
     */
    val display: String

    /** Stored phrase with its keywords and genres. [display] shows [phrase] formatted via
     *  [toSuggestionDisplayCase]. */
    @Serializable
    data class Suggestion(
        val phrase: String,
        val keywords: List<String>,
        val genres: List<String>,
    ) : HistoryEntry {
        /**
         * Computed on every read with no backing field, so serialization stores only phrase,
         * keywords and genres.
         */
        override val display: String get() = phrase.toSuggestionDisplayCase()
    }

    /** Plain search term, displayed as is. */
    data class Lexical(val term: String) : HistoryEntry {
        override val display: String get() = term
    }
}
