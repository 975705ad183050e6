package app.selvivia.androidtv.domain.stream

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.utils.AppLog

/**
 * Estimates stream bitrate from size metadata provided by the addon.
 * Returns null if any input is missing or invalid.
 */
internal fun estimateMbps(sizeBytes: Long?, durationMinutes: Int?): Double? {
    // Example: 1,500,000,000 bytes over 50 minutes is 12,000,000,000 bits over 3,000 seconds, or
    // 4.0 Mbps.
    if (sizeBytes == null || sizeBytes <= 0 || durationMinutes == null || durationMinutes <= 0) return null
    return (sizeBytes.toDouble() * 8) / (durationMinutes.toDouble() * 60 * 1_000_000)
}

/**
 * Removes streams whose estimated bitrate exceeds the limit.
 *
 * Only filters streams with size metadata. Always keeps streams without size info.
 * If filtering would remove ALL streams, returns the original group untouched.
 */
internal fun AddonStreamGroup.filterByBitrate(
    maxBitrateMbps: Int,
    runtimeMinutes: Int?
): AddonStreamGroup {
    // A limit of 102 or more means no limit
    if (maxBitrateMbps >= 102 || runtimeMinutes == null) return this

    val allowed = streams.filter { stream ->
        val sizeBytes = stream.behaviorHints?.videoSize ?: return@filter true
        val bitrate = estimateMbps(sizeBytes, runtimeMinutes) ?: return@filter true
        bitrate <= maxBitrateMbps
    }

    // The same instance is returned when nothing was removed.
    if (allowed.size == streams.size) return this
    if (allowed.isEmpty()) {
        AppLog.w("StreamFilter", "All ${streams.size} streams in '${addonName}' exceed $maxBitrateMbps Mbps — keeping all (permissive)", null)
        return this
    }

    val filtered = streams.size - allowed.size
    AppLog.w("StreamFilter", "Filtered $filtered/${streams.size} streams from '${addonName}' exceeding $maxBitrateMbps Mbps", null)
    return copy(streams = allowed)
}

internal fun parseRuntimeMinutes(runtime: String?): Int? {
    if (runtime.isNullOrBlank()) return null
    // Only a leading number is read, so "45 min" gives 45 and "1h 30m" gives null.
    return runtime.split(" ").firstOrNull()?.toIntOrNull()
}

/**
 * The lookarounds require the tag to stand alone, so "Movie.4K.mkv" matches but "4Kids" does not.
 */
internal val ULTRA_HD_TAG = Regex("""(?<![A-Za-z0-9])(2160p|4K|UHD)(?![A-Za-z0-9])""")
