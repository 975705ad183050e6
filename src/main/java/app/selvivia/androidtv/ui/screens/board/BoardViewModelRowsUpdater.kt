package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.stremio.MetaPreview

import kotlinx.coroutines.flow.update

/**
 * Replaces the items of the row identified by [rowKey] with the given list.
 */
internal class BoardViewModelRowsUpdater(
    private val viewModel: BoardViewModel,
    private val rowKey: String,
) : (List<MetaPreview>) -> Unit {
    /**
     * Rows whose key differs keep their instance. If no row matches, every row is kept and only
     * the state object is replaced.
     */
    override fun invoke(enriched: List<MetaPreview>) {
        viewModel._uiState.update { s ->
            s.copy(rows = s.rows.map { state ->
                if (state.rowKey == rowKey) state.copy(items = enriched) else state
            })
        }
    }
}
