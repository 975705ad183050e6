package app.selvivia.androidtv.utils

import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Reads an addon release value: an ISO instant ("2024-05-01T00:00:00.000Z") or a plain date
 * ("2024-05-01"). Null when it is neither.
 */
private fun parseReleaseInstant(released: String): Instant? {
    val text = released.trim()
    return runCatching { Instant.parse(text) }.getOrNull()
        ?: runCatching { LocalDate.parse(text.take(10)).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
}

/** True when [released] lies after now. A missing or unreadable date is never in the future. */
fun isFutureRelease(released: String?, clock: Clock = Clock.systemUTC()): Boolean {
    if (released.isNullOrBlank()) return false
    val at = parseReleaseInstant(released) ?: return false
    return at.isAfter(clock.instant())
}

/**
 * True once an air date no longer holds an item back: the day after [date], or the air day itself
 * when [includeAirDay] is set. Days are counted in the clock's zone. An unreadable date never
 * holds an item back.
 */
fun hasReachedAirDateGate(date: String, includeAirDay: Boolean, clock: Clock = Clock.systemUTC()): Boolean {
    val airDay = parseReleaseInstant(date)?.atZone(ZoneOffset.UTC)?.toLocalDate() ?: return true
    val today = LocalDate.now(clock)
    return today.isAfter(airDay) || (includeAirDay && today == airDay)
}

/**
 * Episode code such as "S1E5" ([padded]: "S01E05"), with [separator] between the season and
 * episode parts; the season-relative number wins over an absolute one. Empty when unknown.
 */
fun formatEpisodeCode(
    season: Int?,
    episode: Int?,
    seasonRelativeEpisode: Int? = null,
    padded: Boolean = false,
    separator: String = "",
): String {
    val ep = seasonRelativeEpisode ?: episode ?: return ""
    fun num(n: Int) = if (padded) "%02d".format(n) else n.toString()
    return if (season != null) "S${num(season)}${separator}E${num(ep)}" else "E${num(ep)}"
}

/**
 * [date] (an ISO instant or plain date) in the device locale, laid out by the ICU [skeleton]
 * ("yMMMd" gives "May 1, 2024" in English). Null when the date is unreadable.
 */
fun formatLocalizedDateSkeleton(date: String, skeleton: String): String? {
    val at = parseReleaseInstant(date) ?: return null
    val format = android.icu.text.DateFormat.getInstanceForSkeleton(skeleton, java.util.Locale.getDefault())
    format.timeZone = android.icu.util.TimeZone.GMT_ZONE
    return format.format(java.util.Date.from(at))
}
