/*
 * Collects saved collection tags until cancelled; each emission goes to a
 * SavedCollectionsRowCollector, which turns the tags into sorted grid cards.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.CatalogDefinition
import kotlin.jvm.internal.Ref

/** Observe saved user collections as grid cards. */
internal suspend fun GridScreenViewModel.collectSavedCollectionsRow(
 section: Int,
 index: Int,
 filter: String,
 def: CatalogDefinition,
) {
 // The flag starts true so the collector bumps rowGeneration only once.
 val firstEmission = Ref.BooleanRef().apply { element = true }
 savedCollectionRepository.tags.collect(
 SavedCollectionsRowCollector(
 model = this,
 section = section,
 index = index,
 filter = filter,
 def = def,
 firstEmission = firstEmission,
 ),
 )
}
