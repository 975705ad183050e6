/*
 * Runs one library action on itemId, chosen by id. Ids 1 and 3 drop the show, id 2 dismisses it
 * from continue watching, and every other id marks it unwatched with true.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.ui.LibraryActions

internal class DetailsScreenLambda10(
    private val actions: LibraryActions,
    private val itemId: String,
    private val id: Int,
) : () -> Unit {
    override fun invoke() {
        when (id) {
            0 -> actions.markAsUnwatched(itemId, true)
            1 -> actions.dropShow(itemId)
            2 -> actions.dismissFromContinueWatching(itemId)
            3 -> actions.dropShow(itemId)
            4 -> actions.markAsUnwatched(itemId, true)
            else -> actions.markAsUnwatched(itemId, true)
        }
    }
}
