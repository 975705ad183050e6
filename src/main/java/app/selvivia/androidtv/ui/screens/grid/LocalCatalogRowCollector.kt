/*
 * Replaces the grid items with each local catalog emission, ignoring emissions for a row that is
 * no longer current.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.repository.CatalogContent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Collects local library/watchlist catalog emissions for a grid row. */
internal class LocalCatalogRowCollector(
 private val model: GridScreenViewModel,
 private val section: Int,
 private val index: Int,
 private val filter: String,
 private val firstEmission: Ref.BooleanRef,
) : FlowCollector<CatalogContent> {
 override suspend fun emit(value: CatalogContent) {
 if (model.isRowStale(section, index, filter)) return
 // Reading and then clearing the shared flag makes only the first emission increment
 // rowGeneration; later emissions refresh the items under the same generation.
 val isFirst = firstEmission.element
 firstEmission.element = false
 model._uiState.update {
 it.copy(
 gridItems = value.items,
 isLoading = false,
 error = null,
 rowGeneration = if (isFirst) it.rowGeneration + 1 else it.rowGeneration,
 emptyMessage = null,
 )
 }
 }
}
