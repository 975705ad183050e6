package app.selvivia.androidtv.domain.model

/** Parsed episode ID components */
data class ParsedEpisodeId(
    val baseId: String,
    val season: Int,
    val episode: Int
)

/**
 * Splits an episode id such as "tt0944947:1:2" into base id, season and episode; null when the
 * id does not end in two numbers after its base.
 */
fun parseEpisodeId(id: String): ParsedEpisodeId? {
    val parts = id.split(':')
    if (parts.size < 3) return null
    val episode = parts[parts.size - 1].toIntOrNull() ?: return null
    val season = parts[parts.size - 2].toIntOrNull() ?: return null
    return ParsedEpisodeId(parts.dropLast(2).joinToString(":"), season, episode)
}

/** The title id an episode id belongs to ("tt0944947:1:2" gives "tt0944947"); other ids unchanged. */
fun extractBaseId(id: String): String = parseEpisodeId(id)?.baseId ?: id

/** True for an IMDb title id such as "tt0944947". */
fun isValidTitleId(id: String?): Boolean = id != null && Regex("tt\\d{5,}").matches(id)

/** Library items are kept per title: a series under its show id, anything else under its own id. */
fun resolveLibraryKey(contentId: String?, contentType: String?, parentId: String?): String =
    if (contentType == "series") extractBaseId(parentId?.takeIf { it.isNotBlank() } ?: contentId.orEmpty()) else contentId.orEmpty()
