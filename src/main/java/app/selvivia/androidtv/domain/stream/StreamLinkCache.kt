/*
 * Turns a chosen stream into a LastStream record for quick reuse, and later decides whether the
 * URL stored in that record is still fresh. buildLastStream keeps the URL only when the stream is
 * castable and its request headers pass the allowlist and the size limit. Otherwise it falls back
 * to an identity-only record with no URL and cachedAt 0, or returns null when there is neither a
 * stream key nor a binge group. freshUrlOrNull never returns a URL for that fallback record,
 * because it rejects a cachedAt of zero or less.
 */
package app.selvivia.androidtv.domain.stream

import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.utils.AppLog

/**
 * Header names are compared in lowercase, and only these names may be stored alongside the URL.
 */
private val CACHE_HEADER_ALLOWLIST = setOf("referer", "origin", "user-agent")
/**
 * These headers are skipped without blocking the URL from being persisted.
 */
private val CACHE_HEADER_ALWAYS_DROP = setOf(
    "range", "etag", "if-none-match", "if-match",
    "if-modified-since", "if-unmodified-since"
)

/**
 * Builds the cache entry for [stream]. The URL is only kept together with the
 * allow-listed request headers; if any other header is present or the headers
 * are too large, only the stream's identifying keys are kept.
 */
internal fun buildLastStream(
    stream: app.selvivia.androidtv.domain.stremio.Stream?,
    videoId: String?,
    castable: Boolean,
    now: Long = System.currentTimeMillis()
): LastStream? {
    return if (stream != null) {
        val bh = stream.behaviorHints
        val streamKey = streamKey(stream)
        // A blank or whitespace-only binge group becomes null.
        val bingeKey = bh?.bingeGroup?.trim()?.takeIf { it.isNotBlank() }

        if (castable) {
            val url = stream.url?.takeIf { it.isNotBlank() }
            // This is null when there is no URL or the headers are rejected. It is an empty map
            // when the stream has no request headers, which still lets the URL be stored.
            val headers = url?.let {
                val reqMap = bh?.proxyHeaders?.request
                if (reqMap.isNullOrEmpty()) return@let emptyMap<String, String>()
                val keys = mutableListOf<String>()
                val allowed = mutableMapOf<String, String>()
                var canPersist = true
                var rejectReason = "unknown"
                for ((rawKey, rawValue) in reqMap) {
                    val key = rawKey.trim()
                    val value = rawValue.trim()
                    if (key.isEmpty() || value.isEmpty()) continue
                    keys += key
                    val lowerKey = key.lowercase()
                    // The drop check runs before the allowlist check, so a header such as "Range"
                    // is discarded instead of blocking persistence.
                    if (lowerKey in CACHE_HEADER_ALWAYS_DROP) continue
                    if (lowerKey !in CACHE_HEADER_ALLOWLIST) {
                        canPersist = false
                        rejectReason = "disallowed_header($key)"
                        // The first disallowed header stops the loop, so the logged keys are only
                        // those seen up to and including it.
                        break
                    }
                    allowed[key] = value
                }

                if (canPersist) {
                    // Each entry costs its key length plus its value length plus 4. For example,
                    // "User-Agent" (10 characters) with a 200-character value costs 214, so a few
                    // long values can pass the 512 limit.
                    val estimatedBytes = allowed.entries.sumOf { (k, v) -> k.length + v.length + 4 }
                    if (estimatedBytes > 512) {
                        canPersist = false
                        rejectReason = "headers_too_large($estimatedBytes)"
                    }
                }

                if (canPersist) {
                    AppLog.w(
                        "FastPathCache",
                        "FastPathHeaderKeys: keys=${allowed.keys.toList()} persisted=true",
                        null
                    )
                } else {
                    AppLog.w(
                        "FastPathCache",
                        "FastPathHeaderKeys: keys=${keys} persisted=false reason=$rejectReason",
                        null
                    )
                }

                // Null tells the caller that the URL must not be stored.
                allowed.takeIf { canPersist }
            }

            if (url != null && headers != null) {
                return LastStream(
                    filename = streamKey,
                    bingeGroup = bingeKey,
                    url = url,
                    headers = headers,
                    cachedAt = now,
                    videoId = videoId,
                    videoSize = bh?.videoSize
                )
            }
        }

        // The fallback record uses a cachedAt of 0, which freshUrlOrNull always rejects.
        if (streamKey != null || bingeKey != null) {
            LastStream(
                filename = streamKey,
                bingeGroup = bingeKey,
                url = null,
                headers = emptyMap(),
                cachedAt = 0L,
                videoId = videoId,
                videoSize = null
            )
        } else null
    } else null
}

/** Returns the cached URL while it is younger than seven days. */
internal fun freshUrlOrNull(stream: LastStream, now: Long = System.currentTimeMillis()): String? {
    val cachedUrl = stream.url
    if (cachedUrl.isNullOrBlank()) return null
    // 604,800,000 ms is seven days. An entry exactly seven days old already counts as stale.
    if (stream.cachedAt <= 0 || now - stream.cachedAt >= 604_800_000L) return null
    return cachedUrl
}
