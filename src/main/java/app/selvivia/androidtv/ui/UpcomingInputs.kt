package app.selvivia.androidtv.ui

/**
 * Data class, so instances with equal fields compare equal.
 */
internal data class UpcomingInputs(
    val candidates: List<CwEpisodeCandidate>,
    val cwIncludesAirDayItems: Boolean,
    val nextEpisodeOnly: Boolean,
    val localeTag: String,
)
