package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.data.CatalogRepositoryImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

/**
 * Coroutine bodies run by [BoardViewModel], selected by [kind]:
 * 0 applies the hidden ids, 1 applies reaction changes, 2 waits until scrolling has settled,
 * 3 and any other value seed the media filter, 4 waits for the catalog definitions.
 */
internal class BoardViewModelCoroutine(
    private val viewModel: BoardViewModel,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                viewModel.userSettingsRepository.hiddenIds.collect(BoardViewModelCollector(viewModel, 0))
                Unit
            }
            // Reaction changes use collector kind 2, which takes the collector's re-filter branch.
            1 -> viewModel.reactionsRepository.reactions.collect(BoardViewModelCollector(viewModel, 2))
            // Suspends until both vertical and row scrolling are false. Returns at once if neither
            // is scrolling.
            2 -> combine(viewModel.verticalScrolling, viewModel.rowScrolling) { vertical, row -> vertical || row }
                .first { scrolling -> !scrolling }
            3 -> {
                viewModel.seedMediaFilterIfNeeded()
                Unit
            }
            // The cast throws for any other repository implementation. Suspends until a non-empty
            // definition list is published.
            4 -> (viewModel.catalogRepository as CatalogRepositoryImpl).definitions.first { it.isNotEmpty() }
            else -> {
                viewModel.seedMediaFilterIfNeeded()
                Unit
            }
        }
    }
}
