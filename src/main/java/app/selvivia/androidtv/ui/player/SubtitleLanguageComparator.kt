package app.selvivia.androidtv.ui.player

import app.selvivia.androidtv.domain.stremio.Subtitle

/**
 * Orders subtitles by preferred, secondary, then app language; all other tracks share the
 * last tier.
 */
class SubtitleLanguageComparator(
    private val preferredTag: String,
    private val secondaryTag: String,
    private val appLanguageTag: String?,
) : Comparator<Subtitle> {
    /**
     * A track matching several tags takes the lowest tier; a null app language skips tier 2.
     */
    private fun tier(subtitle: Subtitle): Int = when {
        subtitle.matchesLanguage(preferredTag) -> 0
        subtitle.matchesLanguage(secondaryTag) -> 1
        appLanguageTag != null && subtitle.matchesLanguage(appLanguageTag) -> 2
        else -> 3
    }

    /**
     * Tracks in the same tier compare equal, so a stable sort keeps their existing order.
     */
    override fun compare(a: Subtitle, b: Subtitle): Int = compareValues(tier(a), tier(b))
}

/** This list in [SubtitleLanguageComparator] order; the sort is stable within a tier. */
fun List<Subtitle>.sortedByLanguagePreference(
    preferredTag: String,
    secondaryTag: String,
    appLanguageTag: String?,
): List<Subtitle> = sortedWith(SubtitleLanguageComparator(preferredTag, secondaryTag, appLanguageTag))
