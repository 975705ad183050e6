package app.selvivia.androidtv.ui.util

import android.content.Context

import app.selvivia.androidtv.R

/**
 * Matched as case-insensitive substrings, so "Emmy" also matches "Emmys" and "Primetime Emmy
 * Awards".
 */
private val PRESTIGIOUS_AWARDS = listOf(
    "Oscar",
    "Emmy",
    "BAFTA",
    "Golden Globe",
)

// Matches the "Won N <Ceremony>" / "Nominated for N <Ceremony>" prefix of an
// awards string; groups are (verb, count, ceremony).
private val AWARDS_PREFIX_REGEX = Regex(
    "(Won|Nominated for) (\\d+) (Oscars?|Primetime Emmys?(?:\\s+Awards?)?|BAFTA(?:\\s+Awards?)?|Golden Globes?)",
)

/**
 * Returns true when [awardsText] mentions any of the prestigious-ceremony
 * keywords in [PRESTIGIOUS_AWARDS] (case-insensitive substring).
 *
 * Returns false for null/blank input.
 */
internal fun hasPrestigiousAward(awardsText: String?): Boolean {
    if (awardsText.isNullOrBlank()) return false
    return PRESTIGIOUS_AWARDS.any { awardsText.contains(it, ignoreCase = true) }
}

// Abbreviates award strings ("Won 3 Oscars. 5 wins & 18 nominations total"
// → "Won 3 Oscars") for rendering as a short pill. Matches the
// "Won N <Ceremony>" / "Nominated for N <Ceremony>" prefix and formats it
// with the count and ceremony name; returns the full string when no prefix
// matches, and the matched prefix as-is when its count can't be parsed.
internal fun abbreviateAwards(context: Context, raw: String): String {
    // find() scans the whole string, so the prefix need not start at index 0.
    val match = AWARDS_PREFIX_REGEX.find(raw)
    // Group 2 is digits only, so parsing fails only when the count overflows Int (e.g. "Won
    // 99999999999 Oscars").
    val count = match?.groupValues?.get(2)?.toIntOrNull()
    return if (match == null) {
        raw
    } else if (count == null) {
        match.value
    } else {
        // The ceremony is passed exactly as matched, including its plural or "Awards" suffix.
        val ceremony = match.groupValues[3]
        // Group 1 is either "Won" or "Nominated for", so every other match uses the nominated
        // format.
        val formatRes = if (match.groupValues[1] == "Won") {
            R.string.awards_won
        } else {
            R.string.awards_nominated_for
        }
        context.getString(formatRes, count, ceremony)
    }
}
