/*
 * Lets loadHubItemSpec be called with just a hub item and a list. It supplies the container's
 * genre screen repository, the hub's ref key, the item's slug and the context.
 */
package app.selvivia.androidtv.ui

import android.content.Context
import app.selvivia.androidtv.TvAppContainer
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.model.getRefKey

// Loads the row spec of one hub item from the genre screen repository.
class SelviViaAppKtHubScreenSurface21(private val container: TvAppContainer, private val hub: Hub, private val context: Context) : suspend (HubItem, List<*>) -> ScreenSpecResult {
    /**
     * The list is cast unchecked to List<Nothing>, so its elements are not checked here.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(item: HubItem, list: List<*>): ScreenSpecResult = app.selvivia.androidtv.ui.screens.hub.loadHubItemSpec(container.genreScreenRepository, hub.getRefKey(), item.slug, list as List<Nothing>, context)
}
