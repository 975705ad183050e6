/*
 * Implements a no-argument callback whose behaviour is chosen by classId, with the constructor
 * fields typed Any? and cast inside each branch. Kind 0 runs the same steps as the splash-finished
 * callback in the root content: it ends the splash, shows the profile picker according to the
 * Who's Watching setting, and otherwise arms the resume PIN for a PIN-protected active profile.
 * Any other kind sets chip and selection states, picks a season and updates the details live
 * state.
 */
package app.selvivia.androidtv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.details.DetailChipMode
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel

/**
 * Each field is read with the cast its branch needs, so a field holding another type for the
 * chosen classId throws ClassCastException when invoked.
 */
internal class ChipActions(
    private val classId: Int,
    private val showSplash: MutableState<Any?>,
    private val showWhosWatchingSetting: Any?,
    private val showProfilePicker: MutableState<Any?>,
    private val uiState: Any?,
    private val requiresPinOnResume: MutableState<Boolean>,
    private val resumePinProfileKey: Any?,
    private val resumePinProfileName: Any?,
    private val resumePinError: Any?,
    private val resumePinLoading: Any?,
) : () -> Unit {
    @Suppress("CyclomaticComplexMethod", "UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                // Clears the process-wide flag before the local one, so a later re-read keyed on
                // the splash key starts with false and does not replay the splash.
                SelviViaApplication.shouldShowSplash = false
                showSplash.value = false
                // The picker follows the setting's current value; for example, a setting of true
                // shows the picker and skips the PIN gate below.
                showProfilePicker.value =
                    (showWhosWatchingSetting as State<Boolean>).value
                val activeProfile =
                    (uiState as State<AppUiState>).value.activeProfile

                // The gate is armed only when no picker is shown, because the picker does its own
                // PIN checks.
                if (activeProfile != null &&
                    activeProfile.hasPinSet &&
                    !(showProfilePicker.value as Boolean)
                ) {
                    // Records which profile the PIN unlocks and clears any old error and loading
                    // state.
                    requiresPinOnResume.value = true
                    (resumePinProfileKey as MutableState<Any?>).value =
                        activeProfile.profileKey
                    (resumePinProfileName as MutableState<Any?>).value =
                        activeProfile.name
                    (resumePinError as MutableState<Any?>).value = null
                    (resumePinLoading as MutableState<Any?>).value =
                        false
                }
            }

            else -> {
                showSplash.value =
                    DetailChipMode.EPISODES
                showProfilePicker.value = 2
                // The season comes from resumePinProfileKey as Int?, or else from the season of
                // resumePinProfileName as Video?; when both are null, selectSeason is skipped.
                val seasonNumber =
                    (resumePinProfileKey as Int?)
                        ?: (resumePinProfileName as Video?)?.season

                if (seasonNumber != null) {
                    (uiState as DetailsViewModel)
                        .selectSeason(seasonNumber)
                }
                (resumePinError as FocusStateViewModel)
                    .updateDetailsLiveState(
                        resumePinLoading as String,
                        showWhosWatchingSetting as String,
                        3,
                    )
                requiresPinOnResume.value = true
            }
        }
    }
}
