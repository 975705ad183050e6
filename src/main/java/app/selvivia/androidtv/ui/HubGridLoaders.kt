/*
 * Loads hub item specs and grid sections by handing the repositories, ref and slug to
 * loadHubItemSpec and loadHubItems. The first two functions differ only in taking the slug as a
 * string or from a HubItem. loadHubGridSections turns each loaded hub item into a GridSection
 * whose spec is fetched later, when its lambda runs.
 */
package app.selvivia.androidtv.ui

import android.content.Context
import app.selvivia.androidtv.TvAppContainer
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.getRefKey
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.ui.screens.grid.GridSection
import app.selvivia.androidtv.ui.screens.hub.hubItemLabel
import app.selvivia.androidtv.ui.screens.hub.loadHubItemSpec
import app.selvivia.androidtv.ui.screens.hub.loadHubItems
import app.selvivia.androidtv.data.GenreScreenRepository

suspend fun loadHubItemSpecFromRepository(
  container: TvAppContainer,
  hubRef: String,
  slug: String,
  presetOrder: List<String>,
  context: Context,
) =
  loadHubItemSpec(
    container.genreScreenRepository,
    hubRef,
    slug,
    presetOrder,
    context,
  )

suspend fun loadHubItemSpecFromItem(
  container: TvAppContainer,
  hubRef: String,
  item: HubItem,
  presetOrder: List<String>,
  context: Context,
) =
  loadHubItemSpec(
    container.genreScreenRepository,
    hubRef,
    item.slug,
    presetOrder,
    context,
  )

suspend fun loadHubGridSections(
  hub: Hub,
  catalogRepository: CatalogRepository,
  screenRepository: GenreScreenRepository,
  context: Context,
): Result<List<GridSection>> {
  val hubType = hub.getRefKey()
  // Result.map passes a failure from loadHubItems through unchanged. Each section's lambda
  // captures the hub's ref key and loaded.presetOrder, so no spec is fetched until the lambda is
  // called.
  return loadHubItems(screenRepository, catalogRepository, hub).map { loaded ->
    loaded.items.map { item ->
      GridSection(
        hubItemLabel(hubType, item, context),
        { loadHubItemSpec(screenRepository, hubType, item.slug, loaded.presetOrder, context) },
        item.slug,
      )
    }
  }
}
