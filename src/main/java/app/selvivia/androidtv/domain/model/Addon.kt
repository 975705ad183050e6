package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Only url is required; absent fields decode to defaults, with enabled true.
 */
@Serializable
data class Addon(
    val url: String,
    val enabled: Boolean = true,
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val resources: List<String> = emptyList(),
) {
    /** True when the addon's manifest listed [resource] ("stream", "subtitles", ...). */
    fun supportsResource(resource: String): Boolean = resource in resources
}

/** The key an addon is cached and fetched under: its URL ending in /manifest.json, query kept. */
fun normalizeCacheKey(url: String): String {
    // The query is split off at the first '?' and appended back unchanged. Only one
    // trailing slash is removed from the path. "a/b/?q=1" gives "a/b/manifest.json?q=1".
    // "a/b/manifest.json" stays as it is.
    val trimmed = url.trim()
    val base = trimmed.substringBefore('?')
    val query = trimmed.drop(base.length)
    val path = base.removeSuffix("/")
    return (if (!path.endsWith("/manifest.json")) "$path/manifest.json" else path) + query
}
