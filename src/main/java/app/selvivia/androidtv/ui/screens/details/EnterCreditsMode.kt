/*
 * Switches the details screen into cast and crew mode. It sets the chip mode and tab, picks a
 * credits season from the library item and the loaded seasons, and passes that season to the view
 * model. When skip intro applies, a picked season makes it visible; without one, focus moves to
 * the given requester.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.ui.util.autoLandCreditsSeason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Switches the details screen to cast & crew mode and lands on the matching credits season.
class EnterCreditsMode(
    private val item: LibraryItem,
    private val model: DetailsViewModel,
    private val showSkipIntro: Boolean,
    private val scope: CoroutineScope,
    private val chipMode: MutableState<DetailChipMode>,
    private val tabIndex: MutableState<Int?>,
    private val uiState: MutableState<DetailsUiState>,
    private val skipIntroVisible: MutableState<Boolean>,
    private val focusRequester: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        chipMode.value = DetailChipMode.CAST_CREW
        tabIndex.value = 2
        // auto is nullable; null is still passed to enterCreditsMode and also decides which
        // skip-intro branch runs below.
        val auto = autoLandCreditsSeason(item, uiState.value.seasons)
        model.enterCreditsMode(auto)
        if (showSkipIntro) {
            if (auto != null) {
                skipIntroVisible.value = true
            } else {
                // Focus is requested from a coroutine launched on the given scope rather than
                // directly inside invoke.
                scope.launch { focusRequester.requestFocus() }
            }
        }
    }
}
