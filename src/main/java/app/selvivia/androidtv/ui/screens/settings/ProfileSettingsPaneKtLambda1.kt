/*
 * Turns a numeric id fixed at construction into a no-argument callback that hands one profile
 * setting key to onKey when invoked.
 */
package app.selvivia.androidtv.ui.screens.settings

class ProfileSettingsPaneKtLambda1(
    private val classId: Int,
    private val onKey: (Any?) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // Several ids share a key: 0 and 22 give "name", 17, 18, 25 and 27 give "pin", 19 and 20
        // give "avatar", and 23 and 26 give "color".
        when (classId) {
            0 -> onKey("name")
            1 -> onKey("stream_fallback_enabled")
            2 -> onKey("autoplay_first_stream")
            3 -> onKey("autoplay_trailer_delay")
            4 -> onKey("secondary_subtitle_language")
            5 -> onKey("autoplay_trailers")
            6 -> onKey("binge_watching")
            7 -> onKey("autoplay_continue_watching")
            8 -> onKey("preferred_audio_language")
            9 -> onKey("clean_sdh_subtitles")
            10 -> onKey("trailer_player")
            11 -> onKey("secondary_audio_language")
            12 -> onKey("skip_intro_enabled")
            13 -> onKey("still_watching_threshold")
            14 -> onKey("preferred_autoplay_addon")
            15 -> onKey("stream_fallback_delay")
            16 -> onKey("next_video_popup_duration")
            17 -> onKey("pin")
            // Id 28 and any id outside 0 to 27 pass the Boolean true instead of a key string, so
            // onKey has to accept more than strings.
            18 -> onKey("pin")
            19 -> onKey("avatar")
            20 -> onKey("avatar")
            21 -> onKey("remove")
            22 -> onKey("name")
            23 -> onKey("color")
            24 -> onKey("email")
            25 -> onKey("pin")
            26 -> onKey("color")
            27 -> onKey("pin")
            28 -> onKey(true)
            else -> onKey(true)
        }
    }
}
