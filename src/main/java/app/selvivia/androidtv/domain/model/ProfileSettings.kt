package app.selvivia.androidtv.domain.model

/**
 * List order sets the default control order, and each id added here gets a DEFAULT_PLAYER_CONTROLS
 * entry.
 */
val PLAYER_CONTROL_IDS = listOf(
    "play_pause", "start_over",
    "next_episode", "subtitles", "audio", "streams", "info", "zoom", "episodes"
)

/** Every control is enabled by default except "start_over". */
val DEFAULT_PLAYER_CONTROLS: List<PlayerControlEntry> =
    PLAYER_CONTROL_IDS.map { PlayerControlEntry(id = it, enabled = it != "start_over") }

val SUBTITLE_FONT_COLOR_OPTIONS = listOf("white", "yellow", "cyan", "green", "gray")
val SUBTITLE_BACKGROUND_OPTIONS = listOf("none", "semi_transparent", "solid")
/**
 * Ranges are inclusive, so size accepts both 25 and 200.
 */
val SUBTITLE_SIZE_RANGE = 25..200
val SUBTITLE_OPACITY_RANGE = 10..100
val SUBTITLE_VERTICAL_OFFSET_RANGE = 0..95

/** True when unrated titles are included and neither side has a minimum above 0 or any maximum. */
fun AgeFilter.isUnrestricted(): Boolean =
    includeUnrated &&
        (movie.minAge ?: 0) == 0 && movie.maxAge == null &&
        (series.minAge ?: 0) == 0 && series.maxAge == null

val REVIEW_SORT_ORDERS = listOf("likes", "newest", "oldest", "highest", "lowest")
