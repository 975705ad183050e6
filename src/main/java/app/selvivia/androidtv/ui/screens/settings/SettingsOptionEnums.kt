package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.R

/** Where today's episodes show (ProfileSettings.todayEpisodeShowsIn), with each choice's label. */
enum class TodayEpisodeShowsIn(val id: String, val labelRes: Int) {
    UPCOMING_SCHEDULE("upcoming_schedule", R.string.settings_today_episode_upcoming),
    CONTINUE_WATCHING("continue_watching", R.string.settings_today_episode_continue_watching),
}

/** The poster size choices (ProfileSettings.posterSize, the ids of PosterSize), with each label. */
enum class CardSizeOption(val id: String, val labelRes: Int) {
    SMALL("small", R.string.settings_card_size_small),
    STANDARD("standard", R.string.settings_card_size_standard),
    LARGE("large", R.string.settings_card_size_large),
}
