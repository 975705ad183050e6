package app.selvivia.androidtv.utils

import java.time.LocalDate

private fun releaseDay(value: String?): LocalDate? =
    value?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

/**
 * The release banner a poster shows, judged on the release calendar's day: a series premiering
 * today; a movie in theaters, on digital or released today; or a title whose date (theatrical,
 * then digital, then plain release, as the badge shows it) is still to come. Null otherwise.
 */
fun releaseBanner(
    releaseDate: String?,
    digital: String?,
    theatrical: String?,
    isSeries: Boolean,
    today: LocalDate = releaseCalendarToday(),
): ReleaseBannerKind? {
    if (isSeries) {
        val premiere = releaseDay(releaseDate) ?: return null
        return when {
            premiere == today -> ReleaseBannerKind.PREMIERES_TODAY
            premiere.isAfter(today) -> ReleaseBannerKind.COMING
            else -> null
        }
    }
    val inTheaters = releaseDay(theatrical)
    val onDigital = releaseDay(digital)
    val released = releaseDay(releaseDate)
    return when {
        inTheaters == today -> ReleaseBannerKind.IN_THEATERS_TODAY
        onDigital == today -> ReleaseBannerKind.ON_DIGITAL_TODAY
        released == today -> ReleaseBannerKind.RELEASED_TODAY
        (inTheaters ?: onDigital ?: released)?.isAfter(today) == true -> ReleaseBannerKind.COMING
        else -> null
    }
}
