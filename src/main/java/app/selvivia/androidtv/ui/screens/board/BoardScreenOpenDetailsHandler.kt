/*
 * Routes a board row's open-details action to one callback, casting the generic argument by class
 * id; every call it makes passes type, id and preview in that order.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * `onOpenDetails` unpacking for board rows: library items, upcoming items and meta previews
 * are turned into the (type, id, preview) triple. Previews without a type or id are ignored.
 */
internal class BoardScreenOpenDetailsHandler<T : Any>(
    private val openDetails: (type: String, id: String, MetaPreview) -> Unit,
    private val classId: Int,
) : (T) -> Unit {
    override fun invoke(It: T) {
        when (classId) {
            0 -> {
                // Library items supply type and imdbId directly and build their preview with
                // toMetaPreview.
                val item = It as LibraryItem
                openDetails(
                    item.type,
                    item.imdbId,
                    item.toMetaPreview(),
                )
            }
            // Class ids 1 and 2 both take upcoming items and open the wrapped library item, not
            // the upcoming wrapper itself.
            1 -> {
                val item = It as UpcomingItem
                openDetails(
                    item.libraryItem.type,
                    item.libraryItem.imdbId,
                    item.libraryItem.toMetaPreview(),
                )
            }
            2 -> {
                val item = It as UpcomingItem
                openDetails(
                    item.libraryItem.type,
                    item.libraryItem.imdbId,
                    item.libraryItem.toMetaPreview(),
                )
            }
            3, 4 -> {
                val preview = It as MetaPreview
                // A null type or id returns without calling openDetails; the same preview path
                // also serves every class id above 4.
                val type = preview.type ?: return
                val id = preview.id ?: return
                openDetails(type, id, preview)
            }
            else -> {
                val preview = It as MetaPreview
                val type = preview.type ?: return
                val id = preview.id ?: return
                openDetails(type, id, preview)
            }
        }
    }
}
