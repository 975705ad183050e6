/*
 * Maps a displayed catalog entry to its type and derived age, casting the untyped argument by the
 * class id fixed at construction.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlin.Pair

/**
 * Extracts the (type, derived age) pair of a displayed catalog item: meta previews,
 * library items or upcoming items depending on [classId].
 */
internal class BoardScreenDisplayedCatalogKey(
    private val classId: Int,
) : (Any) -> Pair<String?, Int?> {

    /**
     * Shared instances for the three branches, so callers reuse one object per class id.
     */
    companion object {
        val INSTANCE = BoardScreenDisplayedCatalogKey(0)
        val INSTANCE1 = BoardScreenDisplayedCatalogKey(1)
        val INSTANCE2 = BoardScreenDisplayedCatalogKey(2)
    }

    override fun invoke(lp: Any): Pair<String?, Int?> {
        return when (classId) {
            0 -> {
                val item = lp as MetaPreview
                item.type to item.derivedAge
            }
            1 -> {
                val item = lp as LibraryItem
                item.type to item.derivedAge
            }
            else -> {
                val item = lp as UpcomingItem
                item.libraryItem.type to item.libraryItem.derivedAge
            }
        }
    }
}
