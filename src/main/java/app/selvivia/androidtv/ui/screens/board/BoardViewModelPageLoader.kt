/*
 * Runs as a coroutine body that asks the catalog repository for the page at a computed skip
 * offset. getOrNull turns a failed Result into null, so the caller gets an empty list instead of
 * an exception.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.stremio.MetaPreview

import kotlinx.coroutines.CoroutineScope

/**
 * Fetches one page of a catalog; a failed fetch yields an empty list.
 */
internal class BoardViewModelPageLoader(
    private val startSkip: Int,
    private val i: Int,
    private val stride: Int,
    private val viewModel: BoardViewModel,
    private val def: CatalogDefinition,
) : suspend (CoroutineScope) -> List<MetaPreview> {
    override suspend fun invoke(scope: CoroutineScope): List<MetaPreview> {
        // With startSkip 20, stride 100 and i 2, skip is "220".
        val skip = (i * stride + startSkip).toString()
        val content = viewModel.catalogRepository.fetchContent(def, mapOf("skip" to skip)).getOrNull()
        return content?.items ?: emptyList()
    }
}
