/*
 * Serves as a navigation callback that first saves focus state for `currentRoute` on the view
 * model and then navigates. Id 0 builds an encoded hub item route, while any other id stores a
 * trailer launch state in the shared `_state` and opens "trailer_embed".
 */
package app.selvivia.androidtv.ui

import android.net.Uri

import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildTrailerLaunchStateFromPreview

class SelviViaAppLambda28(
    val viewModel: FocusStateViewModel,
    val currentRoute: String,
    val controller: RootPreservingNavHostController,
    val classId: Int
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.classId) {
            0 -> {
                val hubType = p1 as String
                val item = p2 as HubItem
                val presetOrder = p3 as Collection<*>
                viewModel.commitFocusStateForRoute(currentRoute)
                // Each segment is URL-encoded, so type movie, slug top picks, name Top Picks and
                // order [3, 1] give hub_item/movie/top%20picks/Top%20Picks?presetOrder=3%2C1; an
                // empty order adds no query.
                var route = "hub_item/" + Uri.encode(hubType) + "/" + Uri.encode(item.slug) + "/" + Uri.encode(item.name)
                if (!presetOrder.isEmpty()) route = route + "?presetOrder=" + Uri.encode(presetOrder.joinToString(","))
                controller.navigate(route)
            }

            else -> {
                val contentType = p1 as String
                val contentId = p2 as String
                val preview = p3 as MetaPreview
                viewModel.commitFocusStateForRoute(currentRoute)
                _state = buildTrailerLaunchStateFromPreview(preview, contentType, contentId)
                controller.navigate("trailer_embed")
            }
        }
        return Unit
    }
}
