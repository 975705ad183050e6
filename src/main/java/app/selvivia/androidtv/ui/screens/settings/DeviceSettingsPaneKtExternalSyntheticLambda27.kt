/*
 * Reports a fixed setting key to onFocusKeyChanged, with classId selecting the key. Instances
 * serve as the onFocused callback of a setting row; for example,
 * DeviceSettingsPaneKtExternalSyntheticLambda6 uses classId 0, which reports max_bitrate. The keys
 * are plain string literals of the same kind that rows compare with pendingFocusKey, so a key here
 * should match the row's own focus key string exactly.
 */
package app.selvivia.androidtv.ui.screens.settings

class DeviceSettingsPaneKtExternalSyntheticLambda27(
    val classId: Int,
    val onFocusKeyChanged: (Any?) -> Any?
) : () -> Any? {
    /**
     * Any classId outside 0 to 28, negative values included, falls through to
     * subtitles_foreign_audio_only. The result of onFocusKeyChanged is discarded and Unit is
     * returned.
     */
    override fun invoke(): Any? {
        when (this.classId) {
            0 -> this.onFocusKeyChanged.invoke("max_bitrate")
            1 -> this.onFocusKeyChanged.invoke("seek_confirm_enabled")
            2 -> this.onFocusKeyChanged.invoke("show_on_home_screen")
            3 -> this.onFocusKeyChanged.invoke("dim_whites_in_hdr")
            4 -> this.onFocusKeyChanged.invoke("only_indicators_on_focus")
            5 -> this.onFocusKeyChanged.invoke("app_language")
            6 -> this.onFocusKeyChanged.invoke("upcoming_schedule_episodes")
            7 -> this.onFocusKeyChanged.invoke("use_frosted_ui")
            8 -> this.onFocusKeyChanged.invoke("back_scrolls_to_row_start")
            9 -> this.onFocusKeyChanged.invoke("show_episode_info_in_hero")
            10 -> this.onFocusKeyChanged.invoke("trickplay_enabled")
            11 -> this.onFocusKeyChanged.invoke("show_content_advisory")
            12 -> this.onFocusKeyChanged.invoke("watched_percent")
            13 -> this.onFocusKeyChanged.invoke("show_exit_confirmation")
            14 -> this.onFocusKeyChanged.invoke("show_ratings_on_posters")
            15 -> this.onFocusKeyChanged.invoke("today_episode_shows_in")
            16 -> this.onFocusKeyChanged.invoke("landscape_size")
            17 -> this.onFocusKeyChanged.invoke("poster_size")
            18 -> this.onFocusKeyChanged.invoke("in_progress_percent")
            19 -> this.onFocusKeyChanged.invoke("show_logo_in_player")
            20 -> this.onFocusKeyChanged.invoke("show_coming_soon_on_posters")
            21 -> this.onFocusKeyChanged.invoke("show_unwatched_count")
            22 -> this.onFocusKeyChanged.invoke("filmography_sort")
            23 -> this.onFocusKeyChanged.invoke("show_newly_aired_episodes")
            24 -> this.onFocusKeyChanged.invoke("show_splash_on_start")
            25 -> this.onFocusKeyChanged.invoke("show_upcoming_episodes")
            26 -> this.onFocusKeyChanged.invoke("blur_unwatched_thumbnails")
            27 -> this.onFocusKeyChanged.invoke("show_episode_thumbnails")
            28 -> this.onFocusKeyChanged.invoke("preferred_subtitle_language")
            else -> this.onFocusKeyChanged.invoke("subtitles_foreign_audio_only")
        }
        return Unit
    }
}
