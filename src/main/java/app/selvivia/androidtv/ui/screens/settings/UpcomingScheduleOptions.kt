package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.R

/** Where an episode airing today is listed ([ProfileSettings.todayEpisodeShowsIn]). */
enum class TodayEpisodeShowsIn(val id: String, val labelRes: Int) {
    UPCOMING_SCHEDULE("upcoming_schedule", R.string.settings_today_episode_upcoming),
    CONTINUE_WATCHING("continue_watching", R.string.settings_today_episode_continue_watching),
}

/** Which episodes of a show the upcoming schedule lists ([ProfileSettings.upcomingScheduleEpisodes]). */
enum class UpcomingScheduleEpisodes(val id: String, val labelRes: Int) {
    ALL("all", R.string.settings_upcoming_schedule_all),
    NEXT_EPISODE_ONLY("next_episode_only", R.string.settings_upcoming_schedule_next_only),
}
