/*
 * Turns each list of saved collections into grid cards and writes them into the view model's grid
 * state, skipping rows that are stale.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.toMetaPreview

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Collects saved-collection tag emissions for a grid row. */
internal class SavedCollectionsRowCollector(
 private val model: GridScreenViewModel,
 private val section: Int,
 private val index: Int,
 private val filter: String,
 private val def: CatalogDefinition,
 private val firstEmission: Ref.BooleanRef,
) : FlowCollector<List<SavedCollection>> {
 override suspend fun emit(value: List<SavedCollection>) {
 if (model.isRowStale(section, index, filter)) return
 // Sorting by lowercased name makes the order case-insensitive, so "apple" comes before "Banana".
 // A "random" sort then shuffles that list on every emission.
 var items = value.sortedBy { it.name.lowercase() }
 if (def.sort == "random") items = items.shuffled()
 // Only the first emission bumps rowGeneration; later emissions replace the items under the same
 // generation.
 val isFirst = firstEmission.element
 firstEmission.element = false
 model._uiState.update {
 it.copy(
 gridItems = items.map { collection -> collection.toMetaPreview() },
 isLoading = false,
 error = null,
 rowGeneration = if (isFirst) it.rowGeneration + 1 else it.rowGeneration,
 emptyMessage = null,
 )
 }
 }
}
