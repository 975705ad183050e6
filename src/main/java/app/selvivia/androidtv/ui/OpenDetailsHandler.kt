package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Opens the details screen for a content item.
 *
 * @property model Focus state view model
 * @property route Currently selected route
 * @property profile Active profile
 * @property controller NavHost controller for navigation
 * @property appViewModel App-wide view model
 * @property detailsActive Flag handed on to the details navigation
 */
internal class OpenDetailsHandler(
    private val model: FocusStateViewModel,
    private val route: String,
    private val profile: Profile,
    private val controller: RootPreservingNavHostController,
    private val appViewModel: AppViewModel,
    private val detailsActive: Boolean
) : (String, String, MetaPreview?) -> Unit {
    /**
     * Captured state is passed first, then this call's type, id and item; a null item is passed on
     * unchanged.
     */
    override fun invoke(type: String, id: String, item: MetaPreview?) = openDetails(
        model,
        route,
        profile,
        controller,
        appViewModel,
        type,
        id,
        item,
        detailsActive
    )
}
