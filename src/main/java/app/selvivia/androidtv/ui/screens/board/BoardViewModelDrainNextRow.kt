package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.CatalogDefinition

/**
 * Fetch a row's content while holding a permit of the board's load
 * semaphore; the permit is released even if the fetch fails.
 */
internal suspend fun BoardViewModel.drainNextRow(
    target: Int,
    def: CatalogDefinition,
) {
    // The permit is taken outside try, so cancellation while waiting never releases a permit it
    // does not hold.
    loadSemaphore.acquire()
    try {
        fetchRowContent(target, def)
    } finally {
        loadSemaphore.release()
    }
}
