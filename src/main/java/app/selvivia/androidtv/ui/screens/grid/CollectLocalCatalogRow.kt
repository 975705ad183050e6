/*
 * Picks the library feed when the definition's source is "library" and the watchlist feed
 * otherwise. It then collects that feed until cancelled, handing each emission to a
 * LocalCatalogRowCollector that writes the row into grid state.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import kotlin.jvm.internal.Ref

/** Observe local library or watchlist catalog feeds for a grid row. */
internal suspend fun GridScreenViewModel.collectLocalCatalogRow(
 section: Int,
 index: Int,
 filter: String,
 def: CatalogDefinition,
) {
 // A filter of "mixed" keeps the definition's own type; any other filter, such as "movie",
 // replaces it in the query.
 val mediaType = filter.takeIf { it != "mixed" }
 val query = if (mediaType != null) def.copy(type = mediaType) else def
 val flow = when (def.source) {
 "library" -> (catalogRepository as CatalogRepositoryImpl).libraryContentFlow(query)
 else -> (catalogRepository as CatalogRepositoryImpl).watchlistContentFlow(query)
 }
 // This flag is shared with the collector so that only the first emission bumps rowGeneration.
 val firstEmission = Ref.BooleanRef().apply { element = true }
 flow.collect(
 LocalCatalogRowCollector(
 model = this,
 section = section,
 index = index,
 filter = filter,
 firstEmission = firstEmission,
 ),
 )
}
