/*
 * Asks the view model to load more items for the catalog row this action was built with.
 */
package app.selvivia.androidtv.ui.screens.board

class LoadMoreAction(
    private val viewModel: BoardViewModel,
    private val row: BoardRow.Catalog,
) : Function0<Unit> {
  override operator fun invoke() {
    viewModel.loadMore(rowKey = row.state.rowKey)
  }
}
