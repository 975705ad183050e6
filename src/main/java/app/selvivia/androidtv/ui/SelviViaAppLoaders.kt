/*
 * Builds a screen spec from the first value of the catalog definitions flow. It resolves the
 * sidebar screen's rows and drops hub rows that have no items. The result is Available, whatever
 * rows remain.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.TvAppContainer
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.ScreenSpec
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.resolveRows
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.first

suspend fun loadScreenSpec(
  container: TvAppContainer,
  screen: SidebarScreen,
  screenTitle: String,
): ScreenSpecResult {
  val defs: List<CatalogDefinition> = container.catalogRepository.definitions.first()
  // A null from resolveRows becomes an empty list, which still yields an Available spec with no
  // rows.
  val rows: List<CatalogDefinition> = resolveRows(screen, defs) ?: emptyList()
  val filteredRows =
    rows.filter { definition ->
      if (definition.source == "hub") {
        (definition.sourceMeta as? CatalogSourceMeta.Hub)?.items?.isNotEmpty() == true
      } else {
        true
      }
    }
  // For example, 5 resolved rows with 2 empty hub rows leaves 3 and logs "skipping 2 empty hub
  // row(s)".
  if (filteredRows.size != rows.size) {
    AppLog.w(
      TAG,
      "screen ${screen.id} '${screen.name}': skipping ${rows.size - filteredRows.size} empty hub row(s)",
      null,
    )
  }
  return ScreenSpecResult.Available(
    ScreenSpec(
      title = screenTitle,
      rows = filteredRows,
    ),
  )
}

private const val TAG = "SelviViaApp"
