/*
 * Maps settings option values to string resource ids and holds fixed lists of choices for some
 * settings. Lookups by id scan the enum entries and return a default label when no entry matches.
 */
package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.TrailerPlayer

/**
 * There is no else branch, so each new TrailerPlayer value needs its own mapping here before this
 * compiles.
 */
internal fun trailerPlayerLabelRes(value: TrailerPlayer): Int =
    when (value) {
        TrailerPlayer.SELVIVIA -> R.string.playback_trailer_player_selvivia
        TrailerPlayer.YOUTUBE_APP -> R.string.playback_trailer_player_youtube_app
        TrailerPlayer.SELVIVIA_THEN_YOUTUBE_APP -> R.string.playback_trailer_player_selvivia_then_youtube_app
    }

/**
 * Choices are given in hours, from one hour up to 168, which is one week.
 */
internal val CATALOG_REFRESH_HOURS: List<Int> = listOf(1, 6, 12, 24, 72, 168)


/**
 * Each string key is paired with the resource id of its label.
 */
internal val WATCHLIST_SORT_ORDERS: List<Pair<String, Int>> =
    listOf(
        "date_added_desc" to R.string.watchlist_sort_date_added_desc,
        "date_added_asc" to R.string.watchlist_sort_date_added_asc,
        "title_asc" to R.string.watchlist_sort_title_asc,
        "title_desc" to R.string.watchlist_sort_title_desc,
    )

/**
 * Unknown ids, such as an outdated one, fall back to the upcoming-episode label.
 */
internal fun todayEpisodeShowsInLabelRes(id: String): Int =
    TodayEpisodeShowsIn.entries.firstOrNull { it.id == id }?.labelRes
        ?: R.string.settings_today_episode_upcoming

/**
 * Resolves the user-facing label for a [CardSizeOption.id]. Unknown
 * ids fall back to the standard card size label.
 */
internal fun cardSizeLabelRes(id: String): Int =
    CardSizeOption.entries.firstOrNull { it.id == id }?.labelRes
        ?: R.string.settings_card_size_standard
