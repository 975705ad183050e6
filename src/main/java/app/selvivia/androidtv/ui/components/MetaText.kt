package app.selvivia.androidtv.ui.components

import java.util.Locale
import org.jsoup.parser.Parser

/** Turns HTML character references in addon text ("Tom &amp; Jerry", "&#39;") into plain characters. */
fun String.decodeHtmlEntities(): String =
    if ('&' in this) Parser.unescapeEntities(this, false) else this

/**
 * Release info as shown in headers: an ISO date gives its year, and a year range written with a
 * hyphen ("2019-2022", or "2019-" while still running) takes an en dash.
 */
fun String.formatReleaseDate(): String {
    val text = trim()
    ISO_DATE.matchEntire(text)?.let { return it.groupValues[1] }
    return YEAR_RANGE.matchEntire(text)?.let { "${it.groupValues[1]}\u2013${it.groupValues[2]}" } ?: text
}

/** An IMDb rating with one decimal ("7" gives "7.0"); text that is no number stays as it is. */
fun String.formatImdbRating(): String =
    trim().toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it) } ?: this

private val ISO_DATE = Regex("""(\d{4})-\d{2}-\d{2}(T.*)?""")
private val YEAR_RANGE = Regex("""(\d{4})\s*[-\u2013]\s*(\d{4})?""")
