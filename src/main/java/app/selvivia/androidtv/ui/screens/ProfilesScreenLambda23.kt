package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile

// Handles the result of verifying a profile: selects it on success, shows the failure text otherwise.
class ProfilesScreenLambda23(
    private val onSelect: (String) -> Any?,
    private val profile: Profile,
    private val afterSelect: (String) -> Any?,
    private val failureText: String,
    private val checkingState: MutableState<Any?>,
    private val dialogState: MutableState<Any?>,
    private val pendingState: MutableState<Any?>,
    private val selectionState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val classId: Int
) : (Boolean) -> Unit {
    /**
     * Both classId branches run the same steps, so the variant does not change the outcome.
     */
    override fun invoke(verified: Boolean) {
        when (classId) {
            0x0 -> {
                val id = profile.id
                // The checking flag is cleared before either outcome, so it never stays true after
                // a result arrives.
                checkingState.value = false
                if (verified) {
                    // On success the dialog is closed and the pending and selection states are
                    // cleared before the callbacks run, so the callbacks see a closed dialog.
                    dialogState.value = false
                    pendingState.value = null
                    selectionState.value = null
                    // onSelect and then afterSelect both receive the profile id, in that order.
                    onSelect(id)
                    afterSelect(id)
                } else {
                    // On failure the dialog stays open and only the error text is set, so the user
                    // can try again.
                    errorState.value = failureText
                }
            }
            else -> {
                val id = profile.id
                checkingState.value = false
                if (verified) {
                    dialogState.value = false
                    pendingState.value = null
                    selectionState.value = null
                    onSelect(id)
                    afterSelect(id)
                } else {
                    errorState.value = failureText
                }
            }
        }
    }
}
