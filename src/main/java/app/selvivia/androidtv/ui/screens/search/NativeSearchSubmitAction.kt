/*
 * Passes a value to onSubmit chosen by kind. Kind 0 submits the typed query, and other kinds wrap
 * the UI and results state in a ProfilesScreenAction with a fixed code.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.screens.ProfilesScreenAction

class NativeSearchSubmitAction(
    private val onSubmit: (Any?) -> Unit,
    private val uiState: MutableState<NativeSearchUiState>,
    private val resultsActive: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The query is sent only when it is non-blank, not a suggestion result and not a cold
            // open; otherwise null is submitted.
            0    -> { val sub = uiState.value.query.takeIf {
        !uiState.value.isSuggestionResult && !uiState.value.isColdOpen && it.isNotBlank()
    }
    // Results are marked inactive before onSubmit runs.
    resultsActive.value = false
    onSubmit(sub) }
            1    -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 21)) }
            2    -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 18)) }
            3    -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 20)) }
            4    -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 16)) }
            5    -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 17)) }
            else -> { onSubmit(ProfilesScreenAction(uiState, resultsActive, 19)) }
        }
    }
}
