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
