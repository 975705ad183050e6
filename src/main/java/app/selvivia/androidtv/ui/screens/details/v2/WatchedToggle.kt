/*
 * A click handler that toggles watched state through LibraryActions. A watched title is unmarked
 * by fallbackId, and an unwatched title is marked from meta fields with fallbacks; when meta is
 * null, nothing happens.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.LibraryActions

internal class WatchedToggle(
    val watched: Boolean,
    val actions: LibraryActions,
    val fallbackId: String,
    val meta: Meta?,
    val fallbackType: String
) : () -> Unit {
    override fun invoke() {
        if (watched) {
            actions.markAsUnwatched(fallbackId, false)
        } else if (meta != null) {
            actions.markAsWatched(
                meta.id ?: fallbackId,
                meta.type ?: fallbackType,
                meta.name.orEmpty(),
                meta.poster,
                meta.derivedAge
            )
        }
    }
}
