package app.selvivia.androidtv.domain.model

/** Parsed episode ID components */
data class ParsedEpisodeId(
    val baseId: String,
    val season: Int,
    val episode: Int
)
