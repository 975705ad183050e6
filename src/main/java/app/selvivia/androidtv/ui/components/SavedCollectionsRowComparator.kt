/*
 * Orders saved collections by newest save time, or watchlists with the "trakt" id first, depending
 * on kind.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.Watchlist

import kotlin.comparisons.compareValues

class SavedCollectionsRowComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        when (kind) {
            // The arguments are swapped, so the later savedAt sorts first.
            0 -> return compareValues((right as SavedCollection).savedAt, (left as SavedCollection).savedAt)
            else -> return compareValues((right as Watchlist).id == "trakt", (left as Watchlist).id == "trakt")
        }
    }
}
