package app.selvivia.androidtv.ui.util

import android.content.Context

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.ContentAdvisory

// Per-dimension label resources indexed [mild, moderate, severe].
private val VIOLENCE = listOf(
    R.string.content_advisory_violence_mild,
    R.string.content_advisory_violence_moderate,
    R.string.content_advisory_violence_severe,
)
private val NUDITY = listOf(
    R.string.content_advisory_nudity_mild,
    R.string.content_advisory_nudity_moderate,
    R.string.content_advisory_nudity_severe,
)
private val LANGUAGE = listOf(
    R.string.content_advisory_language_mild,
    R.string.content_advisory_language_moderate,
    R.string.content_advisory_language_severe,
)
private val DRINKING = listOf(
    R.string.content_advisory_drinking_mild,
    R.string.content_advisory_drinking_moderate,
    R.string.content_advisory_drinking_severe,
)

// Content-advisory (parents' guide) levels per dimension; a dimension is
// surfaced only at level 3 or above, ranked by severity. Level 3 maps to the
// mild label, each level above to the next one, clamped at the last. Returns
// the string RESOURCE ids so callers render them in the active locale.
internal fun contentAdvisoryLabelRes(advisory: ContentAdvisory?): List<Int> {
    // A null advisory yields no labels rather than an error.
    if (advisory == null) return emptyList()
    return listOf(
        advisory.violence to VIOLENCE,
        advisory.nudity to NUDITY,
        advisory.language to LANGUAGE,
        advisory.drinking to DRINKING,
    )
        .filter { (level, _) -> (level ?: 0) >= 3 }
        .sortedByDescending { (level, _) -> level }
        .map { (level, byLevel) -> byLevel[((level ?: 0) - 3).coerceAtMost(byLevel.lastIndex)] }
}

/**
 * Returns one localized line per surfaced dimension, in severity order.
 */
internal fun contentAdvisoryLines(context: Context, advisory: ContentAdvisory?): List<String> =
    contentAdvisoryLabelRes(advisory).map { context.getString(it) }

internal fun contentAdvisoryText(context: Context, advisory: ContentAdvisory?): String? {
    // Returns null instead of an empty string when no dimension reaches level 3.
    val resIds = contentAdvisoryLabelRes(advisory).takeIf { it.isNotEmpty() } ?: return null
    return resIds.joinToString(", ") { context.getString(it) }
}
