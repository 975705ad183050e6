/*
 * Bundles many small state callbacks into one class, where classId decides whether invoke reads
 * the shared MutableState or writes a fixed value into it. Ids 0, 6 and 8 return the current value
 * cast to Boolean, MetaPreview? or Float. The other ids assign a constant and return Unit, except
 * id 4, which assigns only when the value is true.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.person.PersonPopover

class VoiceSearchLambda3(
  private val state: MutableState<Any?>,
  private val classId: Int,
) : () -> Any? {
  override fun invoke(): Any? =
      when (classId) {
        0 -> {
                    // The cast throws if the state holds anything but a Boolean, so this id must
                    // share its state only with Boolean writers.
                    state.value as Boolean
            }
        1 -> run {
        state.value = true
      }
        2 -> run {
        state.value = PersonPopover.Role
      }
        3 -> run {
        state.value = PersonPopover.Sort
      }
        4 -> run {
        // Clears only a true value; a false value is left unchanged.
        if (state.value as Boolean) state.value = false
        Unit
      }
        5 -> run {
        state.value = true
      }
        6 -> run {
                    VOICE_ORB_AREA
                    state.value as MetaPreview?
            }
        7 -> run {
        state.value = true
      }
        8 -> {
                    (state.value as Number).toFloat()
            }
        9 -> run {
        // Ids 9 to 20 and 23 to 27 each store one fixed string key, while ids 2 and 3 store
        // PersonPopover values.
        state.value = "refresh_interval"
      }
        10 -> run {
        state.value = true
      }
        11 -> run {
        state.value = "age"
      }
        12 -> run {
        state.value = "languages"
      }
        13 -> run {
        state.value = "genres"
      }
        14 -> run {
        state.value = "audio_output"
      }
        15 -> run {
        state.value = "upcoming_schedule_episodes"
      }
        16 -> run {
        state.value = "app_language"
      }
        17 -> run {
        state.value = "landscape_size"
      }
        18 -> run {
        state.value = "today_episode_shows_in"
      }
        19 -> run {
        state.value = "poster_size"
      }
        20 -> run {
        state.value = "filmography_sort"
      }
        21 -> run {
        state.value = false
      }
        22 -> run {
        state.value = true
      }
        23 -> run {
        state.value = "pin"
      }
        24 -> run {
        state.value = "name"
      }
        25 -> run {
        state.value = "email"
      }
        26 -> run {
        state.value = "color"
      }
        27 -> run {
        state.value = "avatar"
      }
        28 -> run {
        state.value = true
      }
        else -> run {
        // Any id outside 0 to 28 writes false.
        state.value = false
      }
      }
}
