/*
 * Suspend extension that passes the addons, type, id and optional starting season unchanged to the
 * view model's load.
 */
package app.selvivia.androidtv.ui.screens.details

internal suspend fun DetailsViewModel.loadDetails(
    addons: ArrayList<Addon>,
    type: String,
    id: String,
    initialSeason: Int?,
) {
    load(addons, type, id, initialSeason)
}
