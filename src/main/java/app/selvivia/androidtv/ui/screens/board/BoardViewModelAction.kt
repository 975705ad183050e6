/*
 * Runs one board view model operation chosen by actionId. Action 0 reloads the last envelope. Any
 * other value clears the error in the UI state and leaves the rest of the state as it was.
 */
package app.selvivia.androidtv.ui.screens.board

/** Board view model actions: 0 reloads the last envelope, anything else updates the UI state. */
class BoardViewModelAction(
    val viewModel: BoardViewModel,
    val actionId: Int
) : Function0<Unit> {

    override fun invoke() {
        when (actionId) {
            0 -> {
                val lastEnvelopeKey = viewModel.lastEnvelopeKey
                // Nothing happens unless both the key and the loader are set. If only the loader
                // is missing, the key is kept.
                if (lastEnvelopeKey != null) {
                    val envelopeLoader = viewModel.envelopeLoader
                    if (envelopeLoader != null) {
                        viewModel.lastEnvelopeKey = null
                        viewModel.loadEnvelope(lastEnvelopeKey, envelopeLoader)
                    }
                }
            }
            else -> {
                val uiState = viewModel._uiState
                // Reads the value again and retries until compareAndSet wins, so an update made
                // between the read and the write is not overwritten.
                do {
                    val value = uiState.value
                } while (!uiState.compareAndSet(
                        value,
                        value.copy(error = null)
                    )
                )
            }
        }
    }
}
