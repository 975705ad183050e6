/*
 * Many small actions over two shared states, chosen by classId. Most of them either reset the pair
 * or set one state and clear the other. A few read a state first and act only on a condition, and
 * several store the same preference key string in both states. invoke returns Unit for most
 * variants, an optional Long for variant 2, and true for the two focus variants.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.components.DrawerLevel
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.search.focusResults
import app.selvivia.androidtv.ui.screens.settings.PendingWatchlistDialog

/**
 * firstState and secondState take a different type in each variant: Boolean, list, function,
 * DetailsUiState or String. Each cast must match the states the caller passed for that classId.
 */
class ProfilesScreenLambda5(
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val classId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0x0 -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0x1 -> {
                firstState.value = true
                // A new list is assigned with Settings appended at the end. The old list is not
                // changed in place, so Compose sees a new value.
                secondState.value = (secondState.value as List<*>) + DrawerLevel.Settings
                Unit
            }
            0x2 -> {
                // When the flag is false, null is returned and the function is not called. When it
                // is true, the function's result must be a Long or null, or the cast fails.
                if (firstState.value as Boolean) (secondState.value as Function0<*>).invoke() as Long? else null
            }
            0x3 -> {
                firstState.value = null
                secondState.value = true
                Unit
            }
            0x4 -> {
                firstState.value = null
                secondState.value = null
                Unit
            }
            0x5 -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0x6 -> {
                firstState.value = null
                secondState.value = true
                Unit
            }
            0x7 -> {
                firstState.value = null
                secondState.value = null
                Unit
            }
            0x8 -> {
                // The write is skipped while a provider switch is in progress, so a request made
                // during that time is dropped, not queued.
                if (!(firstState.value as DetailsUiState).providerSwitchInFlight) {
                    secondState.value = true
                }
                Unit
            }
            0x9 -> {
                firstState.value = null
                secondState.value = true
                Unit
            }
            0xa -> {
                // The write happens only when firstState holds a value, so calling this twice sets
                // secondState only once.
                if (firstState.value != null) {
                    firstState.value = null
                    secondState.value = true
                }
                Unit
            }
            0xb -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0xc -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0xd -> {
                // The true result is returned after focusResults runs, whatever that call does to
                // the states.
                focusResults(firstState, secondState)
                true
            }
            0xe -> {
                focusResults(firstState, secondState)
                true
            }
            0xf -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0x10 -> {
                // From here to 0x15, each variant writes one preference key into both states, so
                // the two always hold the same key afterwards.
                firstState.value = "secondary_subtitle_language"
                secondState.value = "secondary_subtitle_language"
                Unit
            }
            0x11 -> {
                firstState.value = "preferred_autoplay_addon"
                secondState.value = "preferred_autoplay_addon"
                Unit
            }
            0x12 -> {
                firstState.value = "secondary_audio_language"
                secondState.value = "secondary_audio_language"
                Unit
            }
            0x13 -> {
                firstState.value = "trailer_player"
                secondState.value = "trailer_player"
                Unit
            }
            0x14 -> {
                firstState.value = "preferred_subtitle_language"
                secondState.value = "preferred_subtitle_language"
                Unit
            }
            0x15 -> {
                firstState.value = "preferred_audio_language"
                secondState.value = "preferred_audio_language"
                Unit
            }
            0x16 -> {
                firstState.value = false
                secondState.value = null
                Unit
            }
            0x17 -> {
                firstState.value = null
                secondState.value = true
                Unit
            }
            0x18 -> {
                firstState.value = false
                // The last two variants close the first state and select which watchlist dialog
                // comes next: Rename here, Delete in the default branch.
                secondState.value = PendingWatchlistDialog.Rename
                Unit
            }
            else -> {
                // Any classId that is not listed, including values above 0x18, ends up here and
                // chooses Delete.
                firstState.value = false
                secondState.value = PendingWatchlistDialog.Delete
                Unit
            }
        }
    }
}
