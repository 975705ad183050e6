/*
 * Turns a fixed id into a no-argument callback that forwards one constant to the wrapped function.
 * The constant is usually a settings key string, but can also be a profile step, null, an empty
 * string, "0" or a signed Long step. The id is chosen once at construction, so every invoke sends
 * the same value.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.ui.components.AddProfileStep

/**
 * No-argument callbacks that pass a fixed value (mostly a settings key)
 * to the wrapped function, chosen by class id.
 */
class SettingKeyAction(
    private val classId: Int,
    private val function: (Any?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Negative ids and ids above 28 fall through to the final branch and send "filter_dv".
        when (classId) {
            0 -> function("settings")
            1 -> function(AddProfileStep.ImportFile)
            2 -> function(null)
            3 -> function("")
            4 -> function("0")
            // Ids 5 and 6 both send -100L, and ids 7 and 8 both send 100L; these are Long values,
            // not Int.
            5 -> function(-100L)
            6 -> function(-100L)
            7 -> function(100L)
            8 -> function(100L)
            9 -> function(null)
            10 -> function(null)
            11 -> function("refresh_interval")
            12 -> function("refresh_now")
            13 -> function("age")
            14 -> function("languages")
            15 -> function("include_unrated")
            16 -> function("digital_only")
            17 -> function("genres")
            18 -> function("hide_erotic")
            // Ids 19, 20 and 21 repeat the keys sent by ids 14, 13 and 17.
            19 -> function("languages")
            20 -> function("age")
            21 -> function("genres")
            22 -> function("tunneled_playback")
            23 -> function("match_frame_rate")
            24 -> function("show_whos_watching")
            25 -> function("stream_timeout")
            26 -> function("map_dv7_to_hevc")
            27 -> function("strip_hdr10_plus")
            28 -> function("audio_output")
            else -> function("filter_dv")
        }
    }
}
