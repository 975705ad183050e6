package app.selvivia.androidtv.ui.screens.details

// Kind 0 reloads the last details context; otherwise clears one field of the UI state.
class DetailsResetAction(
    private val model: DetailsViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                model.lastContext?.let {
                    // Cleared before loading, so invoking again does nothing until lastContext is
                    // set again.
                    model.lastContext = null
                    model.load(model.addons, it.type, it.id, null)
                }
            }
            else -> {
                // copy keeps every other field; only meta becomes null.
                model._uiState.value = model._uiState.value.copy(meta = null)
            }
        }
    }
}
