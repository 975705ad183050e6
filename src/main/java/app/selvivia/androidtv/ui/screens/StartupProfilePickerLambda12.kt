/*
 * Holds every argument of one StartupProfilePicker call and implements the (Composer, Int)
 * function type, so the Compose runtime can invoke it again to recompose that call. invoke passes
 * the fields in their declared order, then the composer and a changed-flags value.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.model.Profile

// Re-runs StartupProfilePicker with the captured arguments when its scope recomposes.
class StartupProfilePickerLambda12(
    private val profiles: List<Profile>,
    private val selectedProfileKey: String,
    private val onProfileClick: (String) -> Unit,
    private val onFetchImport: suspend (String) -> Result<Profile>,
    private val onAddProfile: (String) -> Unit,
    private val onCommitImport: suspend (Profile) -> Unit,
    private val onPinSubmit: (String, String) -> Boolean,
    private val onDismissPin: (String) -> Unit,
    private val onShowWizard: (String) -> Unit,
    private val onWizardResult: (String, String, String?) -> Unit,
    private val onSelectAvatar: (String, String) -> Unit,
    private val onSkip: (String) -> Unit,
    private val onBack: (String) -> Unit,
    private val isLoading: Boolean,
    private val modifier: Modifier,
) : (Composer, Int) -> Unit {
    /**
     * p2 is not forwarded; the changed flags passed on are built from a constant.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // Argument order must match StartupProfilePicker's parameter list exactly. Neighbouring
        // parameters share types such as (String) -> Unit, so a swap would still compile but wire
        // the wrong callback.
        StartupProfilePicker(
            profiles,
            selectedProfileKey,
            onProfileClick,
            onFetchImport,
            onAddProfile,
            onCommitImport,
            onPinSubmit,
            onDismissPin,
            onShowWizard,
            onWizardResult,
            onSelectAvatar,
            onSkip,
            onBack,
            isLoading,
            modifier,
            p1,
            updateChangedFlags(1),
        )
    }
}
