package app.selvivia.androidtv.domain.model

/** Parsed episode ID components */
data class ParsedEpisodeId(
    val baseId: String,
    val season: Int,
    val episode: Int
)

/** Parses an episode id of the form `base:season:episode` (e.g. "tt1:2:5"); null for any other id. */
fun parseEpisodeId(id: String): ParsedEpisodeId? {
    val parts = id.split(':')
    if (parts.size < 3) return null
    val episode = parts[parts.size - 1].toIntOrNull() ?: return null
    val season = parts[parts.size - 2].toIntOrNull() ?: return null
    return ParsedEpisodeId(parts.dropLast(2).joinToString(":"), season, episode)
}
