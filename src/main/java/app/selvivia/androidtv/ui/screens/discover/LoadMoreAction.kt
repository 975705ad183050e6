/*
 * Turns DiscoverViewModel.loadMore into a no-argument function value.
 */
package app.selvivia.androidtv.ui.screens.discover

/** Method-reference replacement for `viewModel::loadMore`. */
class LoadMoreAction(
    private val viewModel: DiscoverViewModel,
) : () -> Unit {
    /**
     * Each call runs one loadMore on the held view model.
     */
    override fun invoke() { viewModel.loadMore() }
}
