/*
 * Clears only the error in the hub detail UI state, keeping other fields through copy.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

internal class HubDetailErrorClearAction(private val viewModel: HubDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel._uiState.value = viewModel._uiState.value.copy(error = null)
    }
}
