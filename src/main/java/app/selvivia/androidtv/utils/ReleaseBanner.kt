package app.selvivia.androidtv.utils

import java.time.LocalDate

private fun releaseDay(date: String?): LocalDate? =
    date?.let { runCatching { LocalDate.parse(it.substringBefore('T')) }.getOrNull() }

/**
 * Release banner of a poster on the release calendar's today: a series premiering today, a movie
 * in theaters, on digital or released today, or [ReleaseBannerKind.COMING] for a later date;
 * null once released or without dates.
 */
fun releaseBanner(releaseDate: String?, digital: String?, theatrical: String?, isSeries: Boolean): ReleaseBannerKind? {
    val today = releaseCalendarToday()
    val release = releaseDay(releaseDate)
    if (isSeries) {
        return when {
            release == null -> null
            release == today -> ReleaseBannerKind.PREMIERES_TODAY
            release.isAfter(today) -> ReleaseBannerKind.COMING
            else -> null
        }
    }
    val theatricalDay = releaseDay(theatrical)
    val digitalDay = releaseDay(digital)
    val first = theatricalDay ?: digitalDay ?: release
    return when {
        theatricalDay == today -> ReleaseBannerKind.IN_THEATERS_TODAY
        digitalDay == today -> ReleaseBannerKind.ON_DIGITAL_TODAY
        release == today -> ReleaseBannerKind.RELEASED_TODAY
        first != null && first.isAfter(today) -> ReleaseBannerKind.COMING
        else -> null
    }
}
