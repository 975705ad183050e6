/*
 * Builds the PIN row of the profile settings list. A click either clears an existing PIN through
 * onPinChange or prepares and opens the PIN dialog through shared state, and the drill-in reports
 * the "pin" key.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile

/**
 * Content of the PIN row in the profile settings list; its value shows
 * whether the profile has a PIN set.
 */
internal class ProfileSettingsPanePinRow(
    private val profile: Profile,
    private val onPinChange: (String?) -> Unit,
    private val onBack: () -> Unit,
    private val onPinDrill: (String) -> Unit,
    private val pinEntry: MutableState<String>,
    private val pinConfirm: MutableState<String?>,
    private val pinDialogOpen: MutableState<Boolean>,
    private val firstRequester: FocusRequester,
    private val pinRequester: FocusRequester,
    private val focusedKey: MutableState<String?>,
) {

    @Composable
    fun LazyItemScope.Content() {
        val pinTitle = stringResource(R.string.settings_profile_pin)
        // The value shows on or off based only on hasPinSet.
        val pinValue = stringResource(if (profile.hasPinSet) R.string.settings_on else R.string.settings_off)
        // Keying on profile makes the hasPinSet check use the current profile after it changes,
        // not the one captured first.
        val onPinClick: () -> Unit = remember(profile, onPinChange) {
            {
                if (profile.hasPinSet) {
                    // A set PIN is switched off by clearing it.
                    onPinChange(null)
                } else {
                    // Entry and confirmation are reset before the dialog opens, so a previous
                    // attempt does not carry over into the new one.
                    pinEntry.value = ""
                    pinConfirm.value = null
                    pinDialogOpen.value = true
                }
            }
        }
        // The "pin" key here matches the key passed to onPinDrill below.
        val requester = requesterFor(firstRequester, pinRequester, focusedKey, "pin")
        val onPinDrillIn = remember(onPinDrill) {
            { onPinDrill("pin") }
        }

        SettingRow(
            title = pinTitle,
            value = pinValue,
            onClick = onPinClick,
            requester = requester,
            onMoveLeft = onBack,
            onDrillIn = onPinDrillIn,
        )
    }
}
