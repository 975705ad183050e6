package app.selvivia.androidtv.ui.screens.board

/** Reset action that clears the board's focused item. */
internal class BoardScreenViewModelResetAction(
    private val viewModel: BoardViewModel,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        // Every classId clears the preview and episode in the same way.
        when (classId) {
            0 -> viewModel.setFocusedItem(null, null)
            else -> viewModel.setFocusedItem(null, null)
        }
    }
}
