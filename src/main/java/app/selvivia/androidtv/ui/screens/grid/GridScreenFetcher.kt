package app.selvivia.androidtv.ui.screens.grid

/**
 * Fetch actions for the debounced triggers in [GridScreenViewModel]'s
 * `init`. The `classId` selects between a row fetch and a section fetch.
 */
internal class GridScreenFetcher(
    private val viewModel: GridScreenViewModel,
    private val classId: Int,
) : suspend (Int) -> Unit {
    /**
     * Any classId other than 1 falls back to a row fetch.
     */
    override suspend operator fun invoke(index: Int): Unit = when (classId) {
        0 -> viewModel.fetchRow(index)
        1 -> viewModel.fetchSection(index)
        else -> viewModel.fetchRow(index)
    }

}
