package app.selvivia.androidtv.ui.screens.search

/**
 * Every invocation calls initialize with true on the same view model instance.
 */
class SearchScreenAction(
    private val viewModel: SearchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.initialize(true)
    }
}

/** Clears the second field of the search UI state, leaving the rest unchanged. */
class SearchErrorDismissAction(
    private val viewModel: SearchViewModel,
) : () -> Unit {
    override fun invoke() {
        val state = viewModel._uiState
        state.value = state.value.copy(initError = null)
    }
}
