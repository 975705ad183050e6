package app.selvivia.androidtv.utils

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/** Zone in which release dates turn over; air dates are read as UTC days, as in [hasReachedAirDateGate]. */
val AIR_DATE_PIVOT_ZONE: ZoneId = ZoneOffset.UTC

/** Today's date on the release calendar. */
fun releaseCalendarToday(): LocalDate = LocalDate.now(AIR_DATE_PIVOT_ZONE)

/** Epoch seconds of the start of the release day of [released] (ISO date, optionally with a time); null when unparsable. */
fun midnightOnReleaseEpoch(released: String?): Long? =
    released
        ?.let { runCatching { LocalDate.parse(it.substringBefore('T')) }.getOrNull() }
        ?.atStartOfDay(AIR_DATE_PIVOT_ZONE)
        ?.toEpochSecond()

/**
 * The release banner a poster carries: a release that falls on today names its channel
 * (theatrical, digital, a series premiere, else a plain release); a later first release is
 * coming; anything already out gets none.
 */
fun releaseBanner(releaseDate: String?, digital: String?, theatrical: String?, isSeries: Boolean): ReleaseBannerKind? {
    val today = releaseCalendarToday()
    fun day(value: String?) = value?.let { runCatching { LocalDate.parse(it.substringBefore('T')) }.getOrNull() }
    val theatricalDay = day(theatrical)
    val digitalDay = day(digital)
    val releaseDay = day(releaseDate)
    return when {
        theatricalDay == today -> ReleaseBannerKind.IN_THEATERS_TODAY
        digitalDay == today -> ReleaseBannerKind.ON_DIGITAL_TODAY
        releaseDay == today -> if (isSeries) ReleaseBannerKind.PREMIERES_TODAY else ReleaseBannerKind.RELEASED_TODAY
        (theatricalDay ?: digitalDay ?: releaseDay)?.isAfter(today) == true -> ReleaseBannerKind.COMING
        else -> null
    }
}
